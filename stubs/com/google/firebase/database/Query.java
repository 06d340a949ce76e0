package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Firebase Realtime Database's Query over the children of a location of the in-process
 * tree (see FirebaseDatabase). Children are ordered by key, or by a child's value (missing first,
 * then false, true, numbers, strings, objects; ties by key); equalTo and endAt filter on that order
 * and limitToLast keeps the last ones. A query is never changed: each call returns a new one.
 */
public class Query {

    final List<String> path;
    private boolean filtered;
    private String orderChild;
    private boolean hasEqual;
    private Object equalValue;
    private boolean hasEnd;
    private Object endValue;
    private int limitLast;

    Query(List<String> path) {
        this.path = path;
    }

    private Query copy() {
        Query q = new Query(path);
        q.filtered = true;
        q.orderChild = orderChild;
        q.hasEqual = hasEqual;
        q.equalValue = equalValue;
        q.hasEnd = hasEnd;
        q.endValue = endValue;
        q.limitLast = limitLast;
        return q;
    }

    public Query orderByChild(String child) {
        Query q = copy();
        q.orderChild = child;
        return q;
    }

    public Query orderByKey() {
        Query q = copy();
        q.orderChild = null;
        return q;
    }

    public Query equalTo(String value) {
        return equal(value);
    }

    public Query equalTo(boolean value) {
        return equal(value);
    }

    private Query equal(Object value) {
        Query q = copy();
        q.hasEqual = true;
        q.equalValue = value;
        return q;
    }

    public Query endAt(String value) {
        Query q = copy();
        q.hasEnd = true;
        q.endValue = value;
        return q;
    }

    public Query limitToLast(int limit) {
        Query q = copy();
        q.limitLast = limit;
        return q;
    }

    /** Called on the main looper with the data now and after every later change to it. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.listen(this, listener, true);
        return listener;
    }

    /** Called once on the main looper with the data as it is now. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        FirebaseDatabase.listen(this, listener, false);
    }

    DataSnapshot snapshot() {
        String key = path.isEmpty() ? null : path.get(path.size() - 1);
        Object node = FirebaseDatabase.read(path);
        if (!filtered) {
            return new DataSnapshot(key, node);
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<String, Object> e : FirebaseDatabase.cast(node).entrySet()) {
                if ((!hasEqual || compareTo(e, equalValue) == 0) && (!hasEnd || compareTo(e, endValue) <= 0)) {
                    children.add(e);
                }
            }
        }
        children.sort((a, b) -> {
            int c = orderChild == null ? 0 : compareValues(orderValue(a), orderValue(b));
            return c != 0 ? c : FirebaseDatabase.KEY_ORDER.compare(a.getKey(), b.getKey());
        });
        if (limitLast > 0 && children.size() > limitLast) {
            children = children.subList(children.size() - limitLast, children.size());
        }
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : children) {
            result.put(e.getKey(), e.getValue());
        }
        return new DataSnapshot(key, result.isEmpty() ? null : result);
    }

    private Object orderValue(Map.Entry<String, Object> child) {
        return child.getValue() instanceof Map ? FirebaseDatabase.cast(child.getValue()).get(orderChild) : null;
    }

    private int compareTo(Map.Entry<String, Object> child, Object value) {
        if (orderChild == null) {
            return FirebaseDatabase.KEY_ORDER.compare(child.getKey(), String.valueOf(value));
        }
        return compareValues(orderValue(child), value);
    }

    private static int compareValues(Object a, Object b) {
        int c = Integer.compare(rank(a), rank(b));
        if (c != 0 || a == null || a instanceof Map) {
            return c;
        }
        if (a instanceof Boolean) {
            return Boolean.compare((Boolean) a, (Boolean) b);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((String) a).compareTo((String) b);
    }

    private static int rank(Object v) {
        return v == null ? 0 : v instanceof Boolean ? 1 : v instanceof Number ? 2 : v instanceof String ? 3 : 4;
    }
}
