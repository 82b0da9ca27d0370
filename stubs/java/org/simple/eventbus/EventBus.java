// Replacement for AndroidEventBus's org.simple.eventbus.EventBus: tag + parameter-type dispatch to @Subscriber methods, delivered on the main thread.
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {
    private static final String TAG = "EventBus";
    private static volatile EventBus sDefault;

    /** tag -> subscriptions under that tag, in registration order. */
    private final Map<String, List<Subscription>> mByTag = new ConcurrentHashMap<String, List<Subscription>>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static EventBus getDefault() {
        if (sDefault == null) {
            synchronized (EventBus.class) {
                if (sDefault == null) sDefault = new EventBus();
            }
        }
        return sDefault;
    }

    /** Finds the @Subscriber methods of the object and its superclasses (private ones too). Registering twice has no extra effect. */
    public synchronized void register(Object subscriber) {
        if (subscriber == null || isRegistered(subscriber)) return;
        Set<String> seen = new HashSet<String>();
        for (Class<?> c = subscriber.getClass(); c != null && !isFrameworkClass(c); c = c.getSuperclass()) {
            Method[] methods;
            try {
                methods = c.getDeclaredMethods();
            } catch (Throwable t) {
                continue;
            }
            for (Method m : methods) {
                Subscriber ann = m.getAnnotation(Subscriber.class);
                if (ann == null || m.getParameterTypes().length != 1) continue;
                // A subclass override of an annotated method is called once, through the most derived one.
                if (!seen.add(m.getName() + m.getParameterTypes()[0].getName())) continue;
                m.setAccessible(true);
                List<Subscription> list = mByTag.get(ann.tag());
                if (list == null) {
                    list = new CopyOnWriteArrayList<Subscription>();
                    mByTag.put(ann.tag(), list);
                }
                list.add(new Subscription(subscriber, m));
            }
        }
    }

    public synchronized void unregister(Object subscriber) {
        if (subscriber == null) return;
        for (List<Subscription> list : mByTag.values()) {
            List<Subscription> gone = new ArrayList<Subscription>();
            for (Subscription s : list) {
                if (s.subscriber == subscriber) {
                    s.active = false;
                    gone.add(s);
                }
            }
            list.removeAll(gone);
        }
    }

    /** Delivers the event to every subscriber of the tag whose parameter type accepts it (primitives match their boxed types). */
    public void post(Object event, String tag) {
        // This stub has no tagless post(event) and no sticky events, as AndroidEventBus has, and
        // Subscriber carries no thread mode, so every delivery goes to the main thread.
        List<Subscription> list = tag == null ? null : mByTag.get(tag);
        if (list == null) return;
        for (final Subscription s : list) {
            if (!s.accepts(event)) continue;
            // On the main thread the subscriber is called at once, before post returns, unlike
            // AndroidEventBus, whose main-thread mode queues each call through a Handler.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                s.invoke(event);
            } else {
                final Object e = event;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        s.invoke(e);
                    }
                });
            }
        }
    }

    private boolean isRegistered(Object subscriber) {
        for (List<Subscription> list : mByTag.values())
            for (Subscription s : list)
                if (s.subscriber == subscriber) return true;
        return false;
    }

    private static boolean isFrameworkClass(Class<?> c) {
        String n = c.getName();
        return n.startsWith("java.") || n.startsWith("javax.") || n.startsWith("android.");
    }

    private static Class<?> boxed(Class<?> t) {
        if (!t.isPrimitive()) return t;
        if (t == int.class) return Integer.class;
        if (t == boolean.class) return Boolean.class;
        if (t == long.class) return Long.class;
        if (t == double.class) return Double.class;
        if (t == float.class) return Float.class;
        if (t == short.class) return Short.class;
        if (t == byte.class) return Byte.class;
        if (t == char.class) return Character.class;
        return Void.class;
    }

    private static final class Subscription {
        final Object subscriber;
        final Method method;
        final Class<?> paramType;
        volatile boolean active = true;

        Subscription(Object subscriber, Method method) {
            this.subscriber = subscriber;
            this.method = method;
            this.paramType = method.getParameterTypes()[0];
        }

        boolean accepts(Object event) {
            if (event == null) return !paramType.isPrimitive();
            return boxed(paramType).isInstance(event);
        }

        void invoke(Object event) {
            if (!active) return;
            try {
                method.invoke(subscriber, event);
            } catch (InvocationTargetException e) {
                Log.e(TAG, "subscriber " + method + " failed", e.getCause());
            } catch (IllegalAccessException e) {
                Log.e(TAG, "cannot call " + method, e);
            }
        }
    }
}
