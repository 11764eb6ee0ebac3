// Stand-in for the runtime of the com.ioc annotation processor, which is not served: it finds the
// generated <Class>Injector of a target (walking up its superclasses; a companion object's is
// <Outer>CompanionInjector) and runs its inject method.
package com.ioc;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public final class Ioc {
    private static final Map<Class<?>, Method> injectors = new HashMap<>();

    private Ioc() {
    }

    public static <T> void inject(T target) {
        Method method = injectorOf(target.getClass());
        try {
            method.invoke(method.getDeclaringClass().newInstance(), target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Can't inject " + target.getClass().getName(), e);
        }
    }

    private static synchronized Method injectorOf(Class<?> targetClass) {
        Method cached = injectors.get(targetClass);
        if (cached != null) return cached;
        for (Class<?> cls = targetClass; cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            try {
                Class<?> injector = Class.forName(cls.getName().replace("$", "") + "Injector", true, cls.getClassLoader());
                Method method = injector.getMethod("inject", cls);
                injectors.put(targetClass, method);
                return method;
            } catch (ClassNotFoundException | NoSuchMethodException ignored) {
                // try the superclass
            }
        }
        throw new IllegalStateException("No injector for " + targetClass.getName());
    }
}
