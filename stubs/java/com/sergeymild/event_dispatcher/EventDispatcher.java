// Stand-in for com.sergeymild.event_dispatcher (not served): a small local event bus. post(name,
// args) calls, on the main thread, each registered subscriber's public method of that name whose
// parameter count matches the arguments.
package com.sergeymild.event_dispatcher;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class EventDispatcher {
    private static final List<Object> subscribers = new ArrayList<>();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private EventDispatcher() {
    }

    public static synchronized void register(Object subscriber) {
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public static synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public static void post(final String eventName, final Object... arguments) {
        final List<Object> receivers;
        synchronized (EventDispatcher.class) {
            receivers = new ArrayList<>(subscribers);
        }
        Runnable delivery = () -> {
            for (Object subscriber : receivers) {
                for (Method method : subscriber.getClass().getMethods()) {
                    if (method.getName().equals(eventName) && method.getParameterCount() == arguments.length) {
                        try {
                            method.invoke(subscriber, arguments);
                        } catch (Exception e) {
                            throw new IllegalStateException("Event " + eventName + " failed", e);
                        }
                    }
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            delivery.run();
        } else {
            handler.post(delivery);
        }
    }
}
