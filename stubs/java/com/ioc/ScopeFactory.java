// Stand-in for the com.ioc runtime (not served): instances cached per owner (an activity) and scope
// by the generated injectors. An owner's entries go when the owner is collected.
package com.ioc;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public final class ScopeFactory {
    private static final Map<Object, Map<String, Map<String, Object>>> scopes = new WeakHashMap<>();

    private ScopeFactory() {
    }

    public static synchronized <T> void cache(Object owner, String scope, String name, T value) {
        Map<String, Map<String, Object>> ownerScopes = scopes.get(owner);
        if (ownerScopes == null) {
            ownerScopes = new HashMap<>();
            scopes.put(owner, ownerScopes);
        }
        Map<String, Object> values = ownerScopes.get(scope);
        if (values == null) {
            values = new HashMap<>();
            ownerScopes.put(scope, values);
        }
        if (!values.containsKey(name)) values.put(name, value);
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T get(Object owner, String scope, String name) {
        Map<String, Map<String, Object>> ownerScopes = scopes.get(owner);
        if (ownerScopes == null) return null;
        Map<String, Object> values = ownerScopes.get(scope);
        return values == null ? null : (T) values.get(name);
    }
}
