// Stand-in for the Firebase Realtime Database class FirebaseDatabase: an in-memory tree shared by every client in the process.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * The process-wide database. The tree is made of TreeMaps in key order with String, Boolean and
 * Long leaves. Every write is applied at once; listener events are posted to the main
 * looper with snapshots taken right after the write that caused them.
 */
public class FirebaseDatabase {
    /** Integer keys first in numeric order, then the other keys as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Long ia = intKey(a);
        Long ib = intKey(b);
        if (ia != null && ib != null) return ia.compareTo(ib);
        if (ia != null) return -1;
        if (ib != null) return 1;
        return a.compareTo(b);
    };

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private static long lastPushId;

    private TreeMap<String, Object> root = newNode();
    private final TreeMap<String, Object> info = newNode();
    private final List<Registration> registrations = new ArrayList<>();

    private FirebaseDatabase() {
        TreeMap<String, Object> connected = newNode();
        connected.put("connected", Boolean.TRUE);
        info.put(".info", connected);
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.emptyList());
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, split(Collections.emptyList(), path));
    }

    /** Drops the connection: .info/connected turns false. */
    public void goOffline() {
        // Only .info/connected changes here; writes and listener events go on exactly as when
        // online.
        setConnected(false);
    }

    /** Restores the connection: .info/connected turns true. */
    public void goOnline() {
        setConnected(true);
    }

    private synchronized void setConnected(boolean connected) {
        castNode(info.get(".info")).put("connected", connected);
        notifyChanged(split(Collections.emptyList(), ".info/connected"));
    }

    /** One listener bound to one query. */
    static final class Registration {
        final Query query;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        final boolean once;
        Object last;
        volatile boolean active = true;

        Registration(Query query, ValueEventListener value, ChildEventListener child, boolean once) {
            this.query = query;
            this.valueListener = value;
            this.childListener = child;
            this.once = once;
        }
    }

    /** A deep copy of the node at path, or null when there is none. */
    synchronized Object read(List<String> path) {
        Object node = !path.isEmpty() && path.get(0).equals(".info") ? info : root;
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node instanceof Map && ((Map<?, ?>) node).isEmpty() ? null : copy(node);
    }

    /** Replaces the node at path (null deletes it and prunes emptied parents), then notifies. */
    synchronized void write(List<String> path, Object value) {
        if (!path.isEmpty() && path.get(0).equals(".info")) return;
        Object tree = toTree(value);
        if (path.isEmpty()) {
            root = tree instanceof TreeMap ? castNode(tree) : newNode();
        } else if (tree == null) {
            List<TreeMap<String, Object>> parents = new ArrayList<>();
            TreeMap<String, Object> node = root;
            for (int i = 0; i < path.size() - 1 && node != null; i++) {
                parents.add(node);
                Object next = node.get(path.get(i));
                node = next instanceof TreeMap ? castNode(next) : null;
            }
            if (node == null) return;
            node.remove(path.get(path.size() - 1));
            for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
                parents.get(i).remove(path.get(i));
                node = parents.get(i);
            }
        } else {
            TreeMap<String, Object> node = root;
            for (int i = 0; i < path.size() - 1; i++) {
                Object next = node.get(path.get(i));
                if (!(next instanceof TreeMap)) {
                    next = newNode();
                    node.put(path.get(i), next);
                }
                node = castNode(next);
            }
            node.put(path.get(path.size() - 1), tree);
        }
        notifyChanged(path);
    }

    synchronized void add(Registration r) {
        Object now = r.query.view();
        r.last = now;
        String key = r.query.lastKey();
        if (r.once) {
            registrations.add(r);
            mainThread().post(() -> {
                synchronized (this) {
                    if (!r.active) return;
                    r.active = false;
                    registrations.remove(r);
                }
                r.valueListener.onDataChange(new DataSnapshot(key, now));
            });
            return;
        }
        registrations.add(r);
        if (r.valueListener != null) {
            post(r, () -> r.valueListener.onDataChange(new DataSnapshot(key, now)));
        } else {
            postChildEvents(r, null, now);
        }
    }

    /** Stops every registration of listener at path, including events already posted. */
    synchronized void remove(List<String> path, Object listener) {
        for (Registration r : new ArrayList<>(registrations)) {
            if ((r.valueListener == listener || r.childListener == listener) && r.query.path.equals(path)) {
                r.active = false;
                registrations.remove(r);
            }
        }
    }

    static synchronized String nextPushKey() {
        // Keys are "-" followed by 19 digits, unlike Firebase's 20-character push IDs. They still
        // sort in push order and never repeat within the process.
        lastPushId = Math.max(System.currentTimeMillis() * 1000, lastPushId + 1);
        return String.format("-%019d", lastPushId);
    }

    private void notifyChanged(List<String> path) {
        for (Registration r : new ArrayList<>(registrations)) {
            if (r.once || !related(r.query.path, path)) continue;
            Object now = r.query.view();
            Object before = r.last;
            if (Objects.equals(before, now)) continue;
            r.last = now;
            if (r.valueListener != null) {
                String key = r.query.lastKey();
                post(r, () -> r.valueListener.onDataChange(new DataSnapshot(key, now)));
            } else {
                postChildEvents(r, before, now);
            }
        }
    }

    private void postChildEvents(Registration r, Object before, Object now) {
        Map<String, Object> old = children(before);
        Map<String, Object> current = children(now);
        ChildEventListener l = r.childListener;
        for (Map.Entry<String, Object> e : old.entrySet()) {
            if (!current.containsKey(e.getKey())) {
                DataSnapshot s = new DataSnapshot(e.getKey(), e.getValue());
                post(r, () -> l.onChildRemoved(s));
            }
        }
        String previous = null;
        for (Map.Entry<String, Object> e : current.entrySet()) {
            DataSnapshot s = new DataSnapshot(e.getKey(), e.getValue());
            String p = previous;
            if (!old.containsKey(e.getKey())) {
                post(r, () -> l.onChildAdded(s, p));
            } else if (!Objects.equals(old.get(e.getKey()), e.getValue())) {
                post(r, () -> l.onChildChanged(s, p));
            }
            previous = e.getKey();
        }
    }

    private static void post(Registration r, Runnable event) {
        mainThread().post(() -> {
            if (r.active) event.run();
        });
    }

    private static Handler mainThread() {
        return new Handler(Looper.getMainLooper());
    }

    /** True when one path is the other or lies under it. */
    private static boolean related(List<String> a, List<String> b) {
        int n = Math.min(a.size(), b.size());
        return a.subList(0, n).equals(b.subList(0, n));
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> children(Object node) {
        return node instanceof Map ? (Map<String, Object>) node : Collections.emptyMap();
    }

    static List<String> split(List<String> base, String path) {
        List<String> out = new ArrayList<>(base);
        for (String part : path.split("/")) {
            if (!part.isEmpty()) out.add(part);
        }
        return Collections.unmodifiableList(out);
    }

    static TreeMap<String, Object> newNode() {
        return new TreeMap<>(KEY_ORDER);
    }

    @SuppressWarnings("unchecked")
    private static TreeMap<String, Object> castNode(Object node) {
        return (TreeMap<String, Object>) node;
    }

    /** The key's value when it is a canonical 32-bit integer, else null. */
    static Long intKey(String key) {
        int start = key.startsWith("-") ? 1 : 0;
        int length = key.length() - start;
        if (length < 1 || length > 10 || (key.charAt(start) == '0' && (length > 1 || start == 1))) return null;
        for (int i = start; i < key.length(); i++) {
            if (key.charAt(i) < '0' || key.charAt(i) > '9') return null;
        }
        long v = Long.parseLong(key);
        return v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE ? v : null;
    }

    static Object copy(Object node) {
        if (!(node instanceof Map)) return node;
        TreeMap<String, Object> out = newNode();
        for (Map.Entry<String, Object> e : children(node).entrySet()) out.put(e.getKey(), copy(e.getValue()));
        return out;
    }

    /** Converts a value given to setValue into tree form; null means delete. */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        // Fractions are dropped: 2.5 is stored as 2, whereas Firebase keeps non-whole numbers as
        // Double.
        if (value instanceof Number) return ((Number) value).longValue();
        TreeMap<String, Object> node = newNode();
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            if (map.size() == 1 && "timestamp".equals(map.get(".sv"))) return System.currentTimeMillis();
            for (Map.Entry<?, ?> e : map.entrySet()) putChild(node, String.valueOf(e.getKey()), e.getValue());
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) putChild(node, String.valueOf(i), list.get(i));
        } else {
            List<Field> fields = new ArrayList<>();
            // Only public fields are read, whereas Firebase's mapper also uses public getters.
            for (Field f : value.getClass().getFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) fields.add(f);
            }
            if (fields.isEmpty()) {
                throw new IllegalArgumentException("Cannot store " + value.getClass().getName());
            }
            for (Field f : fields) {
                try {
                    putChild(node, f.getName(), f.get(value));
                } catch (IllegalAccessException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        }
        return node.isEmpty() ? null : node;
    }

    private static void putChild(TreeMap<String, Object> node, String key, Object value) {
        Object child = toTree(value);
        if (child != null) node.put(key, child);
    }
}
