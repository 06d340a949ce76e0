package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import standin.FirebaseData;

/**
 * Stand-in for Firebase Realtime Database (com.google.firebase.database), in-process: one
 * process-wide JSON-like tree in memory. Maps under it are never changed once stored (a write copies
 * the maps along its path), so a snapshot keeps the data as it was. Arrays are kept as maps keyed
 * 0, 1, ...; children are ordered by key (keys that are 32-bit integers first, numerically). Value
 * listeners are called on the main looper now and after each later change under or above their
 * location that changes what they see.
 *
 * Test hooks: {@link #reset()} empties the tree and drops every listener (Robolectric resets Android
 * state between tests, not static Java state); {@link #denyWrites(boolean)} makes writes fail as a
 * security rule that denies them does, changing nothing. Seed data through the API itself, e.g.
 * {@code getInstance().getReference().child("reportReasons").setValue(list)}.
 */
public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = asInt(a);
        Integer y = asInt(b);
        if (x != null && y != null) {
            return Integer.compare(x, y);
        }
        if (x != null || y != null) {
            return x != null ? -1 : 1;
        }
        return a.compareTo(b);
    };

    private static Object root;
    static boolean writesDenied;
    private static final List<Registration> registrations = new ArrayList<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(Collections.emptyList());
    }

    /** Empties the store and drops all listeners. */
    public static synchronized void reset() {
        root = null;
        registrations.clear();
        writesDenied = false;
    }

    /** While deny is set, every write fails with "Permission denied"; reset() clears it. */
    public static synchronized void denyWrites(boolean deny) {
        writesDenied = deny;
    }

    static synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    static synchronized void write(List<String> path, Object value) {
        root = put(root, path, 0, toNode(FirebaseData.toPlain(value)));
        for (Registration r : new ArrayList<>(registrations)) {
            List<String> at = r.query.path;
            int n = Math.min(at.size(), path.size());
            if (at.subList(0, n).equals(path.subList(0, n))) {
                r.deliver();
            }
        }
    }

    static synchronized void listen(Query query, ValueEventListener listener, boolean keep) {
        Registration r = new Registration(query, listener);
        r.deliver();
        if (keep) {
            registrations.add(r);
        }
    }

    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) {
            return value;
        }
        Map<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) {
            map.putAll(cast(node));
        }
        Object child = put(map.get(path.get(i)), path, i + 1, value);
        if (child == null) {
            map.remove(path.get(i));
        } else {
            map.put(path.get(i), child);
        }
        return map.isEmpty() ? null : map;
    }

    /** Plain value to a tree node: lists become maps keyed by index, empty maps vanish. */
    private static Object toNode(Object plain) {
        if (!(plain instanceof Map) && !(plain instanceof List)) {
            return plain;
        }
        Map<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (plain instanceof List) {
            List<?> list = (List<?>) plain;
            for (int i = 0; i < list.size(); i++) {
                Object child = toNode(list.get(i));
                if (child != null) {
                    map.put(String.valueOf(i), child);
                }
            }
        } else {
            for (Map.Entry<String, Object> e : cast(plain).entrySet()) {
                Object child = toNode(e.getValue());
                if (child != null) {
                    map.put(e.getKey(), child);
                }
            }
        }
        return map.isEmpty() ? null : map;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> cast(Object map) {
        return (Map<String, Object>) map;
    }

    private static Integer asInt(String key) {
        try {
            return Integer.valueOf(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static final class Registration {
        private static final Object NONE = new Object();
        final Query query;
        final ValueEventListener listener;
        Object last = NONE;

        Registration(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }

        void deliver() {
            DataSnapshot snapshot = query.snapshot();
            if (last != NONE && Objects.equals(last, snapshot.value)) {
                return;
            }
            last = snapshot.value;
            FirebaseData.onMain(() -> listener.onDataChange(snapshot));
        }
    }
}
