// Stand-in for Firebase Realtime Database (com.google.firebase.database), written for this
// project: turns Java values into the stored tree and back. The tree holds null, String, Long,
// Double, Boolean and key-ordered maps that are never changed once built (a write builds new maps
// along its path), so snapshots stay as they were. Lists are stored as maps keyed "0", "1", ...
package com.google.firebase.database;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Mapper {
    private static final String TAG = "FirebaseDatabase";

    private Mapper() {
    }

    /** Firebase key order: keys that are 32-bit integers first, by value, then the rest as text. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = asInt(a), ib = asInt(b);
            if (ia != null && ib != null) return ia.compareTo(ib);
            if (ia != null) return -1;
            if (ib != null) return 1;
            return a.compareTo(b);
        }
    };

    private static Integer asInt(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})") || key.equals("-0")) return null;
        long value = Long.parseLong(key);
        return value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE ? (int) value : null;
    }

    /** Firebase value order for orderByChild: null < false < true < numbers < strings < objects. */
    static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return ra < rb ? -1 : 1;
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }

    static TreeMap<String, Object> newMap() {
        return new TreeMap<>(KEY_ORDER);
    }

    // ---- Java value -> stored node ----

    static Object toNode(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Double || value instanceof Float) return ((Number) value).doubleValue();
        if (value instanceof Enum) return ((Enum<?>) value).name();
        if (value instanceof Map) {
            TreeMap<String, Object> map = newMap();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (!(e.getKey() instanceof String)) {
                    throw new DatabaseException("Maps with non-string keys are not supported");
                }
                // Map keys are stored as given here, while the real setValue throws
                // DatabaseException for keys containing '/', '.', '#', '$', '[' or ']'.
                put(map, (String) e.getKey(), toNode(e.getValue()));
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof Collection) {
            TreeMap<String, Object> map = newMap();
            int i = 0;
            for (Object item : (Collection<?>) value) put(map, String.valueOf(i++), toNode(item));
            return map.isEmpty() ? null : map;
        }
        if (value instanceof Number || value instanceof Character || value.getClass().isArray()) {
            throw new DatabaseException("Serializing " + value.getClass().getName() + " is not supported");
        }
        // A bean: public getters, then public fields not already named by a getter.
        TreeMap<String, Object> map = newMap();
        try {
            for (Method m : value.getClass().getMethods()) {
                String name = getterProperty(m);
                if (name != null) put(map, name, toNode(m.invoke(value)));
            }
            for (Class<?> c = value.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    if (Modifier.isPublic(mod) && !Modifier.isStatic(mod) && !Modifier.isTransient(mod)
                            && !f.isAnnotationPresent(Exclude.class) && !map.containsKey(f.getName())) {
                        put(map, f.getName(), toNode(f.get(value)));
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not serialize " + value.getClass().getName(), e);
        }
        // A bean with no public getters or fields gives null here, so setValue removes the node,
        // whereas the real mapper throws DatabaseException for a class with no properties to
        // serialize.
        return map.isEmpty() ? null : map;
    }

    private static void put(Map<String, Object> map, String key, Object node) {
        if (node != null) map.put(key, node);
    }

    /** The property a public getter reads (getX or boolean isX), or null if m is no getter. */
    private static String getterProperty(Method m) {
        String n = m.getName();
        if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 0
                || m.getReturnType() == void.class || m.getDeclaringClass() == Object.class
                || m.isAnnotationPresent(Exclude.class)) {
            return null;
        }
        if (n.startsWith("get") && n.length() > 3) return decapitalize(n.substring(3));
        if (n.startsWith("is") && n.length() > 2
                && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) {
            return decapitalize(n.substring(2));
        }
        return null;
    }

    private static String decapitalize(String s) {
        return Character.toLowerCase(s.charAt(0)) + s.substring(1);
    }

    // ---- stored node -> Java value ----

    /** Plain Java form: HashMap, ArrayList (for maps keyed like an array), String, Long, Double, Boolean. */
    static Object toPlain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<?, ?> map = (Map<?, ?>) node;
        int max = -1;
        for (Object key : map.keySet()) {
            Integer i = asInt((String) key);
            if (i == null || i < 0) {
                max = Integer.MAX_VALUE;
                break;
            }
            max = Math.max(max, i);
        }
        if (max < 2 * map.size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) list.add(toPlain(map.get(String.valueOf(i))));
            return list;
        }
        HashMap<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) out.put((String) e.getKey(), toPlain(e.getValue()));
        return out;
    }

    @SuppressWarnings("unchecked")
    static <T> T toObject(Object node, Class<T> type) {
        return (T) convert(node, type);
    }

    private static Object convert(Object node, Type type) {
        if (node == null) return null;
        if (type instanceof ParameterizedType) {
            ParameterizedType p = (ParameterizedType) type;
            Class<?> raw = (Class<?>) p.getRawType();
            Type[] args = p.getActualTypeArguments();
            if (Map.class.isAssignableFrom(raw)) {
                Map<String, Object> out = new HashMap<>();
                for (Map.Entry<?, ?> e : asMap(node, raw).entrySet()) {
                    out.put((String) e.getKey(), convert(e.getValue(), args[1]));
                }
                return out;
            }
            if (List.class.isAssignableFrom(raw)) {
                List<Object> out = new ArrayList<>();
                for (Object item : asMap(node, raw).values()) out.add(convert(item, args[0]));
                return out;
            }
            type = raw;
        }
        Class<?> c = (Class<?>) type;
        if (c == Object.class) return toPlain(node);
        if (c == String.class) {
            if (node instanceof String) return node;
        } else if (c == Boolean.class || c == boolean.class) {
            if (node instanceof Boolean) return node;
        } else if (c == Integer.class || c == int.class) {
            if (node instanceof Number && inRange((Number) node, Integer.MIN_VALUE, Integer.MAX_VALUE)) {
                return ((Number) node).intValue();
            }
        } else if (c == Long.class || c == long.class) {
            if (node instanceof Number && inRange((Number) node, Long.MIN_VALUE, Long.MAX_VALUE)) {
                return ((Number) node).longValue();
            }
        } else if (c == Double.class || c == double.class) {
            if (node instanceof Number) return ((Number) node).doubleValue();
        } else if (c == Float.class || c == float.class) {
            if (node instanceof Number) return ((Number) node).floatValue();
        } else if (c.isEnum()) {
            if (node instanceof String) {
                for (Object constant : c.getEnumConstants()) {
                    if (((Enum<?>) constant).name().equals(node)) return constant;
                }
            }
        } else if (Map.class.isAssignableFrom(c)) {
            Map<String, Object> out = new HashMap<>();
            for (Map.Entry<?, ?> e : asMap(node, c).entrySet()) out.put((String) e.getKey(), toPlain(e.getValue()));
            return out;
        } else if (List.class.isAssignableFrom(c)) {
            List<Object> out = new ArrayList<>();
            for (Object item : asMap(node, c).values()) out.add(toPlain(item));
            return out;
        } else if (!c.isPrimitive() && !Number.class.isAssignableFrom(c) && node instanceof Map) {
            return toBean((Map<?, ?>) node, c);
        }
        throw new DatabaseException("Failed to convert value of type " + node.getClass().getName()
                + " to " + c.getName());
    }

    private static boolean inRange(Number n, long min, long max) {
        if (n instanceof Long) return n.longValue() >= min && n.longValue() <= max;
        double d = n.doubleValue();
        return d >= min && d <= max;
    }

    private static Map<?, ?> asMap(Object node, Class<?> target) {
        if (node instanceof Map) return (Map<?, ?>) node;
        throw new DatabaseException("Failed to convert value of type " + node.getClass().getName()
                + " to " + target.getName());
    }

    private static Object toBean(Map<?, ?> node, Class<?> c) {
        Object bean;
        try {
            Constructor<?> ctor = c.getDeclaredConstructor();
            ctor.setAccessible(true);
            bean = ctor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Class " + c.getName() + " does not define a no-argument constructor", e);
        }
        Map<String, Method> getters = new HashMap<>();
        Map<String, Method> setters = new HashMap<>();
        for (Method m : c.getMethods()) {
            String getter = getterProperty(m);
            if (getter != null) getters.put(getter, m);
            String n = m.getName();
            if (n.startsWith("set") && n.length() > 3 && m.getParameterTypes().length == 1
                    && !Modifier.isStatic(m.getModifiers()) && !m.isAnnotationPresent(Exclude.class)) {
                setters.put(decapitalize(n.substring(3)), m);
            }
        }
        for (Map.Entry<?, ?> e : node.entrySet()) {
            String key = (String) e.getKey();
            try {
                Method setter = setters.get(key);
                if (setter != null) {
                    setter.invoke(bean, convert(e.getValue(), setter.getGenericParameterTypes()[0]));
                    continue;
                }
                Field field = findField(c, key, getters.containsKey(key));
                if (field != null) {
                    field.setAccessible(true);
                    field.set(bean, convert(e.getValue(), field.getGenericType()));
                } else if (!c.isAnnotationPresent(IgnoreExtraProperties.class)) {
                    Log.w(TAG, "No setter/field for " + key + " found on class " + c.getName());
                }
            } catch (ReflectiveOperationException ex) {
                throw new DatabaseException("Could not set " + key + " on " + c.getName(), ex);
            }
        }
        return bean;
    }

    /** A public field, or a non-public one whose property a public getter names. */
    private static Field findField(Class<?> c, String name, boolean hasGetter) {
        for (; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (f.getName().equals(name) && !Modifier.isStatic(mod) && !Modifier.isTransient(mod)
                        && !f.isAnnotationPresent(Exclude.class) && (Modifier.isPublic(mod) || hasGetter)) {
                    return f;
                }
            }
        }
        return null;
    }
}
