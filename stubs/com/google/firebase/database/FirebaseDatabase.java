// Stand-in for the Firebase Realtime Database (not served by Maven Central): a small in-memory tree of values
// with value and child listeners, fired on the main looper when the data under their path changes.
// `.info/connected` follows goOffline()/goOnline().
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    /** Firebase's key order: keys that are 32-bit integers first, numerically, then the others as strings. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer x = asInt(a), y = asInt(b);
            if (x != null && y != null) return x.compareTo(y);
            if (x != null || y != null) return x != null ? -1 : 1;
            return a.compareTo(b);
        }
    };

    private Object root = null;
    private final List<Query.Registration> registrations = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private FirebaseDatabase() {
        // The connection flag is stored in the same tree as the data, so reading the root shows an
        // .info child; Firebase keeps .info apart from the data.
        update("", ".info/connected", true);
    }

    public static synchronized FirebaseDatabase getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (app.database == null) {
            app.database = new FirebaseDatabase();
        }
        return (FirebaseDatabase) app.database;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    public void goOffline() {
        update("", ".info/connected", false);
    }

    public void goOnline() {
        update("", ".info/connected", true);
    }

    static Integer asInt(String key) {
        try {
            return Integer.valueOf(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static String join(String parent, String child) {
        return parent.isEmpty() ? child : child.isEmpty() ? parent : parent + "/" + child;
    }

    synchronized Object get(String path) {
        Object node = root;
        for (String key : path.isEmpty() ? new String[0] : path.split("/")) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return copy(node);
    }

    /** Writes each value at its path below {@code base}, then tells the listeners whose data changed. */
    void update(String base, String relativePath, Object value) {
        Map<String, Object> one = new TreeMap<>();
        one.put(relativePath, value);
        update(base, one);
    }

    synchronized void update(String base, Map<String, ?> values) {
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            // Keys are not checked here, unlike Firebase, which rejects keys holding '.', '#',
            // '$', '[' or ']' and rejects writes under .info.
            root = put(root, join(base, entry.getKey()).split("/"), 0, normalize(entry.getValue()));
        }
        for (Query.Registration registration : new ArrayList<>(registrations)) {
            deliver(registration);
        }
    }

    synchronized void register(Query.Registration registration) {
        registrations.add(registration);
        deliver(registration);
    }

    synchronized void unregister(Object listener, boolean children) {
        for (Query.Registration registration : new ArrayList<>(registrations)) {
            if (registration.listener == listener && registration.children == children) {
                registrations.remove(registration);
            }
        }
    }

    synchronized boolean isRegistered(Query.Registration registration) {
        return registrations.contains(registration);
    }

    private void deliver(final Query.Registration registration) {
        final Object now = get(registration.path);
        if (registration.delivered && equal(now, registration.last)) {
            return;
        }
        final Object before = registration.last;
        registration.last = now;
        registration.delivered = true;
        if (registration.single) {
            registrations.remove(registration);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (registration.single || isRegistered(registration)) {
                    registration.fire(before, now);
                }
            }
        });
    }

    private static Object put(Object node, String[] keys, int index, Object value) {
        if (index == keys.length) {
            return value;
        }
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
                map.put((String) entry.getKey(), entry.getValue());
            }
        }
        Object child = put(map.get(keys[index]), keys, index + 1, value);
        if (child == null) {
            map.remove(keys[index]);
        } else {
            map.put(keys[index], child);
        }
        return map.isEmpty() ? null : map;
    }

    static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            map.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return map;
    }

    static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /** The values Firebase stores: Boolean, Long, Double, String and maps of them; null removes. */
    static Object normalize(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value instanceof Map) {
            TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(entry.getValue());
                if (child != null) {
                    map.put(String.valueOf(entry.getKey()), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (value == null || value instanceof Boolean || value instanceof Long || value instanceof Double || value instanceof String) {
            return value;
        }
        // Lists and objects with fields throw here, unlike Firebase, which stores lists and maps
        // an object's public fields and getters.
        throw new DatabaseException("Firebase can't store a value of " + value.getClass());
    }
}
