/*
 * Stand-in for PictureSelector's event bus (com.luck.picture.lib.rxbus2.RxBus), which the served
 * PictureSelector no longer has. register(object) finds its methods annotated @Subscribe(code);
 * send(code[, obj]) calls, on the main thread (posted), every registered method with that code
 * that takes no argument, or one argument that obj fits.
 */
package com.luck.picture.lib.rxbus2;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RxBus {

    private static final String TAG = "RxBus";
    private static volatile RxBus defaultInstance;

    private final Map<Object, List<Method>> subscribers = new LinkedHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static RxBus getDefault() {
        if (defaultInstance == null) {
            synchronized (RxBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new RxBus();
                }
            }
        }
        return defaultInstance;
    }

    public synchronized void register(Object subscriber) {
        if (subscribers.containsKey(subscriber)) {
            return;
        }
        List<Method> methods = new ArrayList<>();
        for (Class<?> c = subscriber.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            String name = c.getName();
            if (name.startsWith("android.") || name.startsWith("androidx.") || name.startsWith("java.")) {
                break;
            }
            for (Method method : c.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscribe.class) && method.getParameterTypes().length <= 1) {
                    method.setAccessible(true);
                    methods.add(method);
                }
            }
        }
        subscribers.put(subscriber, methods);
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void send(int code) {
        post(code, null, false);
    }

    public void send(int code, Object o) {
        post(code, o, true);
    }

    private void post(final int code, final Object event, final boolean hasEvent) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                deliver(code, event, hasEvent);
            }
        });
    }

    private void deliver(int code, Object event, boolean hasEvent) {
        List<Map.Entry<Object, List<Method>>> targets;
        synchronized (this) {
            targets = new ArrayList<>(subscribers.entrySet());
        }
        for (Map.Entry<Object, List<Method>> target : targets) {
            for (Method method : target.getValue()) {
                if (method.getAnnotation(Subscribe.class).code() != code) {
                    continue;
                }
                synchronized (this) {
                    // unregistered by an earlier call of this delivery
                    if (!subscribers.containsKey(target.getKey())) {
                        break;
                    }
                }
                Class<?>[] params = method.getParameterTypes();
                try {
                    if (params.length == 0) {
                        method.invoke(target.getKey());
                    } else if (hasEvent && fits(params[0], event)) {
                        method.invoke(target.getKey(), event);
                    }
                } catch (IllegalAccessException e) {
                    Log.e(TAG, "cannot call " + method, e);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    }
                    if (cause instanceof Error) {
                        throw (Error) cause;
                    }
                    throw new RuntimeException(cause);
                }
            }
        }
    }

    private static boolean fits(Class<?> type, Object event) {
        if (event == null) {
            return !type.isPrimitive();
        }
        if (type.isPrimitive()) {
            Class<?> c = event.getClass();
            return (type == int.class && c == Integer.class) || (type == long.class && c == Long.class)
                    || (type == boolean.class && c == Boolean.class) || (type == double.class && c == Double.class)
                    || (type == float.class && c == Float.class) || (type == short.class && c == Short.class)
                    || (type == byte.class && c == Byte.class) || (type == char.class && c == Character.class);
        }
        return type.isInstance(event);
    }
}
