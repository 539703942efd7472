/* Stand-in helper for the Firebase Realtime Database stand-ins: the in-memory tree format
 * (nested sorted maps of String/Boolean/Long/Double, never mutated once stored), conversion of
 * Java objects to and from it, and Firebase-like key and value ordering. */
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class Data {
    private Data() {}

    /** Integer keys first in numeric order, then the other keys as strings. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer x = intKey(a), y = intKey(b);
            if (x != null && y != null) return x.compareTo(y);
            if (x != null) return -1;
            if (y != null) return 1;
            return a.compareTo(b);
        }
    };

    private static Integer intKey(String k) {
        try {
            int i = Integer.parseInt(k);
            return String.valueOf(i).equals(k) ? i : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static TreeMap<String, Object> newMap() {
        return new TreeMap<>(KEY_ORDER);
    }

    static List<String> segs(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) if (!s.isEmpty()) out.add(s);
        return out;
    }

    static List<String> concat(List<String> a, List<String> b) {
        List<String> out = new ArrayList<>(a);
        out.addAll(b);
        return out;
    }

    @SuppressWarnings("unchecked")
    static Object get(Object node, List<String> path) {
        for (String s : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<String, Object>) node).get(s);
        }
        return node;
    }

    /** Returns a new tree with value placed at path; the given tree is not changed. */
    @SuppressWarnings("unchecked")
    static Object set(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        TreeMap<String, Object> m = newMap();
        if (node instanceof Map) m.putAll((Map<String, Object>) node);
        Object child = set(m.get(path.get(i)), path, i + 1, value);
        if (child == null) m.remove(path.get(i));
        else m.put(path.get(i), child);
        return m.isEmpty() ? null : m;
    }

    /** Converts a Java value into tree form (null when nothing is left). */
    static Object toData(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Integer || v instanceof Long) return ((Number) v).longValue();
        if (v instanceof Number) return ((Number) v).doubleValue();
        TreeMap<String, Object> m = newMap();
        if (v instanceof Map) {
            // Keys of any type are turned into text with String.valueOf; Firebase throws for maps
            // whose keys are not Strings.
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) put(m, String.valueOf(e.getKey()), e.getValue());
        } else if (v instanceof Collection) {
            int i = 0;
            for (Object o : (Collection<?>) v) put(m, String.valueOf(i++), o);
        } else {
            // Enums and arrays fall into this bean branch; Firebase writes an enum as its name and
            // throws for arrays.
            Set<String> seen = new HashSet<>();
            try {
                // No annotations are read, so @Exclude and @PropertyName have no effect here,
                // unlike in Firebase.
                for (Field f : v.getClass().getFields()) {
                    if (Modifier.isStatic(f.getModifiers())) continue;
                    seen.add(f.getName().toLowerCase());
                    put(m, f.getName(), f.get(v));
                }
                for (Method g : v.getClass().getMethods()) {
                    String name = propertyName(g);
                    if (name == null || !seen.add(name.toLowerCase())) continue;
                    put(m, name, g.invoke(v));
                }
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Can't serialize " + v.getClass().getName(), e);
            }
        }
        return m.isEmpty() ? null : m;
    }

    private static void put(Map<String, Object> m, String key, Object value) {
        Object d = toData(value);
        if (d != null) m.put(key, d);
    }

    private static String propertyName(Method g) {
        String n = g.getName();
        Class<?> r = g.getReturnType();
        if (Modifier.isStatic(g.getModifiers()) || g.getParameterTypes().length != 0
                || r == void.class || g.getDeclaringClass() == Object.class) return null;
        String rest = n.startsWith("get") ? n.substring(3)
                : n.startsWith("is") && (r == boolean.class || r == Boolean.class) ? n.substring(2) : "";
        if (rest.isEmpty() || !Character.isUpperCase(rest.charAt(0))) return null;
        if (rest.length() > 1 && Character.isUpperCase(rest.charAt(1))) return rest;
        return Character.toLowerCase(rest.charAt(0)) + rest.substring(1);
    }

    /** A fresh copy of tree data as plain Java values (maps are LinkedHashMaps in key order). */
    @SuppressWarnings("unchecked")
    static Object toPlain(Object d) {
        if (!(d instanceof Map)) return d;
        // Every node comes back as a Map; Firebase's getValue() returns a List for nodes whose
        // integer keys look like an array.
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) d).entrySet())
            out.put(e.getKey(), toPlain(e.getValue()));
        return out;
    }

    /** Converts tree data into the given Java type. */
    @SuppressWarnings("unchecked")
    static Object convert(Object d, Type type) {
        if (d == null) return null;
        Class<?> c = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType()
                : type instanceof Class ? type : Object.class);
        if (c == Object.class || Map.class.isAssignableFrom(c)) return toPlain(d);
        // Numbers and booleans become their text here, e.g. 12L gives "12"; Firebase throws when a
        // String is asked for from a non-String value.
        if (c == String.class && !(d instanceof Map)) return d.toString();
        if (c == Boolean.class || c == boolean.class) return (Boolean) d;
        if (d instanceof Number) {
            Number n = (Number) d;
            if (c == Long.class || c == long.class) return n.longValue();
            // Values beyond the int range wrap, e.g. 4294967297 gives 1, where Firebase throws.
            if (c == Integer.class || c == int.class) return n.intValue();
            if (c == Double.class || c == double.class) return n.doubleValue();
            if (c == Number.class) return n;
        }
        if (!(d instanceof Map)) throw new IllegalArgumentException("Can't convert " + d + " to " + c.getName());
        Map<String, Object> m = (Map<String, Object>) d;
        if (Collection.class.isAssignableFrom(c)) {
            Type elem = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
            List<Object> out = new ArrayList<>();
            for (Object v : m.values()) out.add(convert(v, elem));
            return out;
        }
        try {
            Constructor<?> ctor = c.getDeclaredConstructor();
            ctor.setAccessible(true);
            Object o = ctor.newInstance();
            for (Map.Entry<String, Object> e : m.entrySet()) assign(o, e.getKey(), e.getValue());
            return o;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Can't create " + c.getName(), e);
        }
    }

    private static void assign(Object o, String name, Object d) throws ReflectiveOperationException {
        Class<?> c = o.getClass();
        try {
            Field f = c.getField(name);
            if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                f.set(o, convert(d, f.getGenericType()));
                return;
            }
        } catch (NoSuchFieldException ignored) {
        }
        // A key with no public field or setter is skipped silently; Firebase logs a warning for
        // it.
        String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method s : c.getMethods()) {
            if (s.getName().equals(setter) && s.getParameterTypes().length == 1 && !Modifier.isStatic(s.getModifiers())) {
                s.invoke(o, convert(d, s.getGenericParameterTypes()[0]));
                return;
            }
        }
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }

    /** Firebase value order: null, false, true, numbers, strings, then nodes (equal to each other). */
    static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return ra - rb;
        if (ra == 3) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (ra == 4) return ((String) a).compareTo((String) b);
        return 0;
    }
}
