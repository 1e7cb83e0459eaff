/*
 * Stand-in for the Firebase Realtime Database SDK's Query (see FirebaseDatabase): reads the in-memory tree,
 * ordered by key or by a child's value, and keeps the last N children when limited.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {

    final FirebaseDatabase db;
    final List<String> path;
    private final String orderChild;
    private final int limitLast;

    Query(FirebaseDatabase db, List<String> path, String orderChild, int limitLast) {
        this.db = db;
        this.path = path;
        this.orderChild = orderChild;
        this.limitLast = limitLast;
    }

    public Query orderByChild(String child) {
        // A second orderBy call just replaces the first here; the SDK throws.
        return new Query(db, path, child, limitLast);
    }

    public Query orderByKey() {
        return new Query(db, path, null, limitLast);
    }

    public Query limitToLast(int limit) {
        // A limit of 0 or less means no limit here, and a second call replaces the first; the SDK
        // throws in both cases.
        return new Query(db, path, orderChild, limit);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.addListener(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        // Removes this listener from every query it was added to, not only from this one as the
        // SDK does.
        db.removeListener(listener);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.fire(this, listener);
    }

    DataSnapshot snapshot() {
        String key = path.isEmpty() ? null : path.get(path.size() - 1);
        Object value = db.read(path);
        if (!(value instanceof Map)) {
            return new DataSnapshot(key, value);
        }
        List<Map.Entry<String, Object>> children = sorted((Map<String, Object>) value, orderChild);
        if (limitLast > 0 && children.size() > limitLast) {
            children = children.subList(children.size() - limitLast, children.size());
        }
        return new DataSnapshot(key, copy(children));
    }

    /** The children ordered by the value of their child orderChild (by key alone when it is null), then by key. */
    private static List<Map.Entry<String, Object>> sorted(Map<String, Object> node, final String orderChild) {
        List<Map.Entry<String, Object>> children = new ArrayList<>(node.entrySet());
        Collections.sort(children, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                int byValue = orderChild == null ? 0
                        : compareValues(childOf(a.getValue(), orderChild), childOf(b.getValue(), orderChild));
                return byValue != 0 ? byValue : compareKeys(a.getKey(), b.getKey());
            }
        });
        return children;
    }

    private static Object childOf(Object node, String child) {
        return node instanceof Map ? ((Map<?, ?>) node).get(child) : null;
    }

    /** A copy of the children in their order, whose own maps keep their children in key order. */
    private static LinkedHashMap<String, Object> copy(List<Map.Entry<String, Object>> children) {
        LinkedHashMap<String, Object> ordered = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children) {
            Object value = child.getValue();
            ordered.put(child.getKey(), value instanceof Map ? copy(sorted((Map<String, Object>) value, null)) : value);
        }
        return ordered;
    }

    /** Keys that are whole numbers come first, in number order, then the others as text. */
    static int compareKeys(String a, String b) {
        Long x = asNumber(a);
        Long y = asNumber(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        if (x != null || y != null) {
            return x != null ? -1 : 1;
        }
        return a.compareTo(b);
    }

    private static Long asNumber(String key) {
        // Up to ten digits count as a number here, so keys past the 32-bit range sort as numbers;
        // the SDK puts only 32-bit integer keys first.
        return key.matches("-?[0-9]{1,10}") ? Long.valueOf(key) : null;
    }

    /** Missing values first, then false, true, numbers, text and objects. */
    private static int compareValues(Object a, Object b) {
        int rank = Integer.compare(rank(a), rank(b));
        if (rank != 0) {
            return rank;
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Boolean || a instanceof String) {
            return ((Comparable) a).compareTo(b);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 2 : 1;
        }
        return value instanceof Number ? 3 : value instanceof String ? 4 : 5;
    }
}
