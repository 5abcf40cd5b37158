// Stand-in for Firebase's DataSnapshot (see FirebaseDatabase): a copy of the value at one path.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    /**
     * A node always comes back as a map here, while Firebase may return a node with integer keys
     * as a List.
     */
    public Object getValue() {
        return value;
    }

    public <T> T getValue(Class<T> type) {
        return convert(value, type);
    }

    public DataSnapshot child(String path) {
        Object node = value;
        for (String key : path.split("/")) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return new DataSnapshot(ref.child(path), node);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot(ref.child((String) entry.getKey()), entry.getValue()));
            }
        }
        return children;
    }

    /** Maps a stored value onto the type asked for; a node onto a model's fields of the same names. */
    @SuppressWarnings("unchecked")
    static <T> T convert(Object value, Class<T> type) {
        if (value == null) {
            return null;
        }
        // Any value is turned into text, and text is parsed into a Boolean or a number, unlike
        // Firebase, which throws on such a type mismatch.
        if (type == String.class) {
            return (T) String.valueOf(value);
        }
        if (type == Boolean.class || type == Boolean.TYPE) {
            return (T) (Boolean) (value instanceof Boolean ? value : Boolean.valueOf(value.toString()));
        }
        if (type == Integer.class || type == Integer.TYPE) {
            return (T) (Integer) number(value).intValue();
        }
        if (type == Long.class || type == Long.TYPE) {
            return (T) (Long) number(value).longValue();
        }
        if (type == Double.class || type == Double.TYPE) {
            return (T) (Double) number(value).doubleValue();
        }
        if (type.isInstance(value)) {
            return (T) value;
        }
        if (!(value instanceof Map)) {
            throw new DatabaseException("Can't convert " + value + " to " + type.getName());
        }
        try {
            java.lang.reflect.Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T model = constructor.newInstance();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                    try {
                        // Fields are matched by name whatever their access, unlike Firebase, which
                        // fills only public fields and setters.
                        Field field = c.getDeclaredField((String) entry.getKey());
                        if (!Modifier.isStatic(field.getModifiers())) {
                            field.setAccessible(true);
                            field.set(model, convert(entry.getValue(), field.getType()));
                        }
                        break;
                    } catch (NoSuchFieldException ignored) {
                        // not in this class; try its superclass
                    }
                }
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Can't build " + type.getName() + ": " + e);
        }
    }

    private static Number number(Object value) {
        return value instanceof Number ? (Number) value : Double.valueOf(value.toString());
    }
}
