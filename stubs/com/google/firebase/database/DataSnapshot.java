// Stand-in for the Firebase Realtime Database class DataSnapshot: an in-memory tree shared by every client in the process.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** An immutable copy of a node, taken right after the write it reports. */
public class DataSnapshot {
    private final String key;
    private final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return node != null;
    }

    /** The snapshot at a relative path; it does not exist when nothing is there. */
    public DataSnapshot child(String path) {
        Object value = node;
        String last = key;
        for (String part : FirebaseDatabase.split(new ArrayList<>(), path)) {
            value = FirebaseDatabase.children(value).get(part);
            last = part;
        }
        return new DataSnapshot(last, value);
    }

    /** The children in key order, or in the query's order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> out = new ArrayList<>();
        for (Map.Entry<String, Object> e : FirebaseDatabase.children(node).entrySet()) {
            out.add(new DataSnapshot(e.getKey(), e.getValue()));
        }
        return out;
    }

    public long getChildrenCount() {
        return FirebaseDatabase.children(node).size();
    }

    /**
     * String, Boolean or Long for a leaf; a List when the children are keyed by indexes
     * (missing ones null); otherwise a Map. Null when nothing is there.
     */
    public Object getValue() {
        return plain(node);
    }

    /** The value as String, Boolean, Long or Integer (or any class it already is). */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        Object value = plain(node);
        if (value == null) return null;
        if (value instanceof Number) {
            Number n = (Number) value;
            if (type == Integer.class) return (T) Integer.valueOf(n.intValue());
            if (type == Long.class) return (T) Long.valueOf(n.longValue());
        }
        // Any other class throws here, whereas Firebase would build an instance of it from the
        // child values.
        if (type.isInstance(value)) return type.cast(value);
        throw new IllegalStateException("Cannot convert " + value.getClass().getName() + " at " + key + " to " + type.getName());
    }

    private static Object plain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> children = FirebaseDatabase.children(node);
        long max = -1;
        for (String k : children.keySet()) {
            Long index = FirebaseDatabase.intKey(k);
            if (index == null || index < 0) {
                max = Long.MAX_VALUE;
                break;
            }
            max = Math.max(max, index);
        }
        if (max < 2L * children.size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) list.add(plain(children.get(String.valueOf(i))));
            return list;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : children.entrySet()) map.put(e.getKey(), plain(e.getValue()));
        return map;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + node + " }";
    }
}
