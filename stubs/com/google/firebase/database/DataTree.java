/*
 * Part of the stand-in for the Firebase Realtime Database SDK, which the registry does not serve:
 * the one in-memory tree of a process and its listeners. Not a class of the real SDK.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Holds the data as immutable nested TreeMaps of String, Boolean and Long, replaced on
 * each write, and the registered listeners. Each write posts a delivery for every listener at, under
 * or above the written path; a delivery compares the current value with the one the listener last
 * got and reports the difference. All state is guarded by this object's lock.
 */
final class DataTree {

    /** One listener added to one query, with the value it last got. */
    private static final class Registration {
        final Query query;
        final Object listener;
        final boolean child;
        final boolean once;
        volatile boolean active = true;
        boolean delivered;
        Object last;

        Registration(Query query, Object listener, boolean child, boolean once) {
            this.query = query;
            this.listener = listener;
            this.child = child;
            this.once = once;
        }
    }

    private Object root;

    private final List<Registration> registrations = new ArrayList<>();

    private long lastPush;

    synchronized void write(String path, Object value) {
        root = put(root, split(path), 0, value);
        for (Registration registration : registrations) {
            String other = registration.query.path;
            if (path.isEmpty() || other.isEmpty() || other.equals(path)
                    || other.startsWith(path + "/") || path.startsWith(other + "/")) {
                post(registration);
            }
        }
    }

    synchronized void addListener(Query query, Object listener, boolean child, boolean once) {
        Registration registration = new Registration(query, listener, child, once);
        registrations.add(registration);
        post(registration);
    }

    synchronized void removeListener(String path, Object listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration registration = it.next();
            if (registration.listener == listener && registration.query.path.equals(path)) {
                registration.active = false;
                it.remove();
            }
        }
    }

    /**
     * A fixed-width key made of the time in microseconds, raised by one when needed so that it
     * sorts after every key given before.
     */
    synchronized String nextPushKey() {
        lastPush = Math.max(System.currentTimeMillis() * 1000, lastPush + 1);
        return String.format(Locale.US, "-%016d", lastPush);
    }

    private void post(final Registration registration) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver(registration);
            }
        });
    }

    /**
     * Runs on the main looper: tells the listener how the value differs from what it last got.
     */
    private void deliver(Registration registration) {
        Object before;
        Object now;
        synchronized (this) {
            now = walk(root, registration.query.path);
            if (!registration.active || (registration.delivered && equal(registration.last, now))) {
                return;
            }
            before = registration.last;
            registration.last = now;
            registration.delivered = true;
            if (registration.once) {
                registration.active = false;
                registrations.remove(registration);
            }
        }
        DatabaseReference ref = registration.query.getRef();
        String orderBy = registration.query.orderBy;
        if (!registration.child) {
            ((ValueEventListener) registration.listener).onDataChange(new DataSnapshot(ref, now, orderBy));
            return;
        }
        ChildEventListener listener = (ChildEventListener) registration.listener;
        Map<String, Object> oldChildren = children(before);
        Map<String, Object> newChildren = children(now);
        for (String key : orderedKeys(before, orderBy)) {
            if (!newChildren.containsKey(key) && registration.active) {
                listener.onChildRemoved(new DataSnapshot(ref.child(key), oldChildren.get(key), null));
            }
        }
        // Added and moved children go right after their predecessor in the new order, so a list
        // that follows the callbacks ends up in the new order.
        String previous = null;
        for (String key : orderedKeys(now, orderBy)) {
            Object value = newChildren.get(key);
            DataSnapshot snapshot = new DataSnapshot(ref.child(key), value, null);
            if (!oldChildren.containsKey(key)) {
                if (registration.active) {
                    listener.onChildAdded(snapshot, previous);
                }
            } else if (!equal(oldChildren.get(key), value)) {
                if (orderBy != null && !equal(walk(oldChildren.get(key), orderBy), walk(value, orderBy))
                        && registration.active) {
                    listener.onChildMoved(snapshot, previous);
                }
                if (registration.active) {
                    listener.onChildChanged(snapshot, previous);
                }
            }
            previous = key;
        }
    }

    /**
     * The stored form of a value written by the app: String, Boolean, Long, or a TreeMap
     * without empty entries; null when nothing is left.
     */
    static Object toStored(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        Map<String, Object> map = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putStored(map, String.valueOf(entry.getKey()), entry.getValue());
            }
        } else {
            for (Method method : value.getClass().getMethods()) {
                String name = method.getName();
                if (name.length() > 3 && name.startsWith("get") && method.getParameterTypes().length == 0
                        && !Modifier.isStatic(method.getModifiers()) && !method.isBridge()
                        && method.getDeclaringClass() != Object.class
                        && !method.isAnnotationPresent(Exclude.class)) {
                    try {
                        putStored(map, Character.toLowerCase(name.charAt(3)) + name.substring(4),
                                method.invoke(value));
                    } catch (ReflectiveOperationException e) {
                        throw new DatabaseException("Can't read " + name + " of " + value.getClass().getName(), e);
                    }
                }
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static void putStored(Map<String, Object> map, String key, Object value) {
        Object stored = toStored(value);
        if (stored != null) {
            map.put(key, stored);
        }
    }

    /**
     * The keys of a map value in key order, or ordered by the value at the child path orderBy;
     * none for other values.
     */
    static List<String> orderedKeys(Object value, final String orderBy) {
        final Map<String, Object> map = children(value);
        List<String> keys = new ArrayList<>(map.keySet());
        if (orderBy != null) {
            Collections.sort(keys, new Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    int result = compareValues(walk(map.get(a), orderBy), walk(map.get(b), orderBy));
                    return result != 0 ? result : a.compareTo(b);
                }
            });
        }
        return keys;
    }

    /** Missing first, then false, true, numbers ascending, strings, maps (maps tie). */
    private static int compareValues(Object a, Object b) {
        int result = rank(a) - rank(b);
        if (result != 0 || a == null) {
            return result;
        }
        if (a instanceof Long) {
            return ((Long) a).compareTo((Long) b);
        }
        if (a instanceof Boolean) {
            return ((Boolean) a).compareTo((Boolean) b);
        }
        return a instanceof String ? ((String) a).compareTo((String) b) : 0;
    }

    private static int rank(Object value) {
        return value == null ? 0 : value instanceof Boolean ? 1 : value instanceof Number ? 2
                : value instanceof String ? 3 : 4;
    }

    /** Joins a relative path to a base path, dropping empty keys. */
    static String join(String base, String path) {
        StringBuilder joined = new StringBuilder(base);
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                joined.append(joined.length() > 0 ? "/" : "").append(key);
            }
        }
        return joined.toString();
    }

    /** The value at a path below the given value, or null. */
    static Object walk(Object value, String path) {
        for (String key : split(path)) {
            if (!(value instanceof Map)) {
                return null;
            }
            value = ((Map<?, ?>) value).get(key);
        }
        return value;
    }

    /** A copy of node with value at keys[i..]; maps left empty become null. */
    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] keys, int i, Object value) {
        if (i == keys.length) {
            return value;
        }
        if (value == null && !(node instanceof Map)) {
            return node;
        }
        Map<String, Object> map = node instanceof Map
                ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<String, Object>();
        Object child = put(map.get(keys[i]), keys, i + 1, value);
        if (child == null) {
            map.remove(keys[i]);
        } else {
            map.put(keys[i], child);
        }
        return map.isEmpty() ? null : map;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> children(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : Collections.<String, Object>emptyMap();
    }

    private static String[] split(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
