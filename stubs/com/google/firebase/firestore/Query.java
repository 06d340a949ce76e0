package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import standin.FirebaseData;

/**
 * Stand-in for Cloud Firestore's Query over one collection of the in-process store (see
 * FirebaseFirestore). Filters compare plain values: numbers by value, strings as strings, values of
 * different types never match; whereIn matches a field equal to any of the values. orderBy keeps
 * only documents holding the field and sorts by it, then by document id; with no orderBy, an
 * inequality filter sorts by its field, else documents come by id. startAfter continues after a
 * snapshot's place in that order. A query is never changed: each call returns a new one.
 */
public class Query {

    public enum Direction { ASCENDING, DESCENDING }

    private static final int EQUAL = 0;
    private static final int GREATER = 1;
    private static final int ARRAY_CONTAINS_ANY = 2;
    private static final int IN = 3;

    final String collection;
    private final List<Object[]> filters = new ArrayList<>();
    private final List<Object[]> orders = new ArrayList<>();
    private DocumentSnapshot startAfter;
    private long limit = -1;

    Query(String collection) {
        this.collection = collection;
    }

    private Query copy() {
        Query q = new Query(collection);
        q.filters.addAll(filters);
        q.orders.addAll(orders);
        q.startAfter = startAfter;
        q.limit = limit;
        return q;
    }

    private Query filter(int kind, String field, Object value) {
        Query q = copy();
        q.filters.add(new Object[]{kind, field, FirebaseData.toPlain(value)});
        return q;
    }

    public Query whereEqualTo(String field, Object value) {
        return filter(EQUAL, field, value);
    }

    public Query whereGreaterThan(String field, Object value) {
        return filter(GREATER, field, value);
    }

    public Query whereArrayContainsAny(String field, List<?> values) {
        return filter(ARRAY_CONTAINS_ANY, field, values);
    }

    /**
     * Any number of values is accepted here, even none; Firestore throws on an empty list for in
     * and array-contains-any filters and caps how many values they take.
     */
    public Query whereIn(String field, List<?> values) {
        return filter(IN, field, values);
    }

    public Query orderBy(String field, Direction direction) {
        Query q = copy();
        q.orders.add(new Object[]{field, direction});
        return q;
    }

    public Query startAfter(DocumentSnapshot snapshot) {
        Query q = copy();
        q.startAfter = snapshot;
        return q;
    }

    /**
     * Here a negative limit means no limit and zero gives no documents, while Firestore's limit
     * throws unless the limit is positive.
     */
    public Query limit(long limit) {
        Query q = copy();
        q.limit = limit;
        return q;
    }

    /** Runs the query now; the Task calls its listeners on the main looper. */
    public Task<QuerySnapshot> get() {
        if (FirebaseFirestore.offline) {
            return FirebaseData.failed(new IllegalStateException("Failed to get documents: the client is offline."));
        }
        List<QueryDocumentSnapshot> documents = new ArrayList<>();
        synchronized (FirebaseFirestore.class) {
            for (Map.Entry<String, Map<String, Object>> e : FirebaseFirestore.documents(collection).entrySet()) {
                if (matches(e.getValue())) {
                    documents.add(new QueryDocumentSnapshot(e.getKey(), e.getValue()));
                }
            }
        }
        List<Object[]> sort = new ArrayList<>(orders);
        for (Object[] f : filters) {
            if (sort.isEmpty() && (int) f[0] == GREATER) {
                sort.add(new Object[]{f[1], Direction.ASCENDING});
            }
        }
        boolean descending = !sort.isEmpty() && sort.get(sort.size() - 1)[1] == Direction.DESCENDING;
        Comparator<DocumentSnapshot> order = (a, b) -> {
            for (Object[] o : sort) {
                int c = compare(a.field((String) o[0]), b.field((String) o[0]));
                if (c != 0) {
                    return o[1] == Direction.DESCENDING ? -c : c;
                }
            }
            int c = a.getId().compareTo(b.getId());
            return descending ? -c : c;
        };
        documents.removeIf(d -> {
            for (Object[] o : sort) {
                if (d.field((String) o[0]) == null) {
                    return true;
                }
            }
            return startAfter != null && order.compare(d, startAfter) <= 0;
        });
        documents.sort(order);
        if (limit >= 0 && documents.size() > limit) {
            documents = new ArrayList<>(documents.subList(0, (int) limit));
        }
        return FirebaseData.done(new QuerySnapshot(documents));
    }

    private boolean matches(Map<String, Object> document) {
        for (Object[] f : filters) {
            Object value = document.get((String) f[1]);
            boolean ok;
            if ((int) f[0] == EQUAL) {
                // A missing field or a null wanted value never matches here, while Firestore's
                // whereEqualTo(field, null) finds documents whose field holds null.
                ok = value != null && same(value, f[2]);
            } else if ((int) f[0] == GREATER) {
                ok = value != null && rank(value) == rank(f[2]) && compare(value, f[2]) > 0;
            } else if ((int) f[0] == IN) {
                ok = false;
                for (Object wanted : (List<?>) f[2]) {
                    ok |= value != null && same(value, wanted);
                }
            } else {
                ok = false;
                if (value instanceof List) {
                    for (Object element : (List<?>) value) {
                        for (Object wanted : (List<?>) f[2]) {
                            ok |= same(element, wanted);
                        }
                    }
                }
            }
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    private static boolean same(Object a, Object b) {
        return rank(a) == rank(b) && (rank(a) >= 4 ? Objects.equals(a, b) : compare(a, b) == 0);
    }

    private static int compare(Object a, Object b) {
        int c = Integer.compare(rank(a), rank(b));
        // Lists all tie with each other here, as do maps, so ordering by such a field falls back
        // to document id; Firestore orders arrays element by element and maps by key and value.
        if (c != 0 || a == null || rank(a) >= 4) {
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
        return v == null ? 0 : v instanceof Boolean ? 1 : v instanceof Number ? 2 : v instanceof String ? 3
                : v instanceof List ? 4 : 5;
    }
}
