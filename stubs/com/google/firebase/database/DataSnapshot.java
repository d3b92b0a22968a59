/*
 * Stand-in for com.google.firebase.database.DataSnapshot from the Firebase Realtime Database SDK,
 * which the registry does not serve.
 */
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An immutable copy of the value at a location. Every getValue call hands out fresh objects.
 */
public class DataSnapshot {

    private final DatabaseReference ref;

    /** The stored value: null, String, Boolean, Long or a map of these. Never changed. */
    private final Object value;

    /** Child path the children are ordered by, or null for key order. */
    private final String orderBy;

    DataSnapshot(DatabaseReference ref, Object value, String orderBy) {
        this.ref = ref;
        this.value = value;
        this.orderBy = orderBy;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    /**
     * Converts the value: Map (a HashMap copy), String, Boolean, Long, or a model
     * class built through its no-argument constructor and public setters not marked
     * {@link Exclude}. Keys without a fitting setter are ignored. Gives null when there is no value.
     */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) convert(value, valueType);
    }

    /**
     * The children in the order of the query this snapshot came from.
     */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        for (String key : DataTree.orderedKeys(value, orderBy)) {
            children.add(child(key));
        }
        return children;
    }

    public boolean hasChild(String path) {
        return DataTree.walk(value, DataTree.join("", path)) != null;
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(ref.child(path), DataTree.walk(value, DataTree.join("", path)), null);
    }

    @SuppressWarnings("unchecked")
    private static Object convert(Object value, Class<?> type) {
        if (value == null) {
            return null;
        }
        Class<?> target = box(type);
        if (value instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) value;
            if (target.isAssignableFrom(HashMap.class)) {
                Map<String, Object> copy = new HashMap<>();
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    copy.put(entry.getKey(), convert(entry.getValue(), Object.class));
                }
                return copy;
            }
            return toBean(map, target);
        }
        if (target.isInstance(value)) {
            return value;
        }
        throw new DatabaseException("Can't convert " + value.getClass().getName() + " to " + type.getName());
    }

    private static Object toBean(Map<String, Object> map, Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                Method setter = findSetter(type, entry.getKey(), entry.getValue());
                if (setter != null) {
                    setter.invoke(bean, convert(entry.getValue(), setter.getParameterTypes()[0]));
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Can't build " + type.getName(), e);
        }
    }

    /**
     * The public one-argument setter for the key that is not excluded and takes the value,
     * preferring one whose parameter has exactly the value's type.
     */
    private static Method findSetter(Class<?> type, String key, Object value) {
        String name = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
        Method found = null;
        for (Method method : type.getMethods()) {
            if (!method.getName().equals(name) || method.getParameterTypes().length != 1
                    || Modifier.isStatic(method.getModifiers()) || method.isAnnotationPresent(Exclude.class)) {
                continue;
            }
            Class<?> parameter = box(method.getParameterTypes()[0]);
            if (parameter.isInstance(value)) {
                return method;
            }
            if (found == null && fits(parameter, value)) {
                found = method;
            }
        }
        return found;
    }

    private static boolean fits(Class<?> parameter, Object value) {
        if (value instanceof Map) {
            return parameter.isAssignableFrom(HashMap.class) || !(parameter.isInterface()
                    || parameter.isArray() || parameter.getName().startsWith("java."));
        }
        return parameter.isInstance(value);
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        return type == long.class ? Long.class : type == boolean.class ? Boolean.class : type;
    }
}
