// Stand-in for the Firebase Realtime Database class Query: an in-memory tree shared by every client in the process.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The children at a path, optionally ordered by one child's value, filtered to those equal to a
 * value and cut to the first n. Listener events are posted to the main looper.
 */
public class Query {
    final FirebaseDatabase database;
    final List<String> path;
    private final String orderKey;
    private final boolean filtered;
    private final Object equalValue;
    private final int limit;

    Query(FirebaseDatabase database, List<String> path, String orderKey, boolean filtered, Object equalValue, int limit) {
        this.database = database;
        this.path = path;
        this.orderKey = orderKey;
        this.filtered = filtered;
        this.equalValue = equalValue;
        this.limit = limit;
    }

    /** Orders the children by the value of their child at key (missing first, then false, true, other values). */
    public Query orderByChild(String key) {
        return new Query(database, path, key, filtered, equalValue, limit);
    }

    /** Keeps the children whose ordering child equals value. */
    public Query equalTo(boolean value) {
        return new Query(database, path, orderKey, true, value, limit);
    }

    /** Keeps the first n children in the query's order. */
    public Query limitToFirst(int n) {
        // A limit of zero or less means no limit in this stub, whereas Firebase throws
        // IllegalArgumentException for a limit that is not positive.
        return new Query(database, path, orderKey, filtered, equalValue, n);
    }

    /** Delivers the current value now (posted) and again after each change. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.add(new FirebaseDatabase.Registration(this, listener, null, false));
        return listener;
    }

    /** Delivers onChildAdded for each present child (posted), then each later child event. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.add(new FirebaseDatabase.Registration(this, null, listener, false));
        return listener;
    }

    /** Delivers the current value once (posted). */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.add(new FirebaseDatabase.Registration(this, listener, null, true));
    }

    /** Stops the listener at this path, including events already posted. */
    public void removeEventListener(ValueEventListener listener) {
        database.remove(path, listener);
    }

    /** Stops the listener at this path, including events already posted. */
    public void removeEventListener(ChildEventListener listener) {
        database.remove(path, listener);
    }

    String lastKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** A deep copy of what this query currently sees: the node itself, or its matching children in order. */
    Object view() {
        Object node = database.read(path);
        if (orderKey == null && !filtered && limit <= 0) return node;
        List<Map.Entry<String, Object>> entries = new ArrayList<>(FirebaseDatabase.children(node).entrySet());
        if (orderKey != null) {
            entries.removeIf(e -> filtered && !Objects.equals(childValue(e.getValue()), equalValue));
            // Ties keep the children's map order in this stub, while Firebase breaks ties by key.
            entries.sort((a, b) -> compareValues(childValue(a.getValue()), childValue(b.getValue())));
        }
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : entries) {
            if (limit > 0 && out.size() >= limit) break;
            out.put(e.getKey(), e.getValue());
        }
        return out.isEmpty() ? null : out;
    }

    private Object childValue(Object node) {
        Object value = node;
        for (String key : FirebaseDatabase.split(new ArrayList<>(), orderKey)) {
            value = FirebaseDatabase.children(value).get(key);
        }
        return value;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (Boolean.FALSE.equals(v)) return 1;
        if (Boolean.TRUE.equals(v)) return 2;
        return 3;
    }

    private static int compareValues(Object a, Object b) {
        // Every value other than null and booleans gets the same rank in this stub, so numbers and
        // strings are not ordered among themselves, unlike Firebase, which puts numbers before
        // strings after the booleans.
        return Integer.compare(rank(a), rank(b));
    }
}
