/*
 * Stand-in for the Firebase Realtime Database SDK and its server, which no registry here serves: one
 * in-memory tree in this process. Queries really sort and limit, value listeners fire on every write under
 * or above their path, objects come back as HashMaps, and every callback arrives on the main thread.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final Map<String, Object> root = new HashMap<>();
    private final List<Object[]> listeners = new ArrayList<>();
    private long lastPushId;

    /**
     * Needs no FirebaseApp here, while the SDK's getInstance throws when the default app isn't
     * initialized.
     */
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    /** Writes value at path (null removes it) and drops the parents that are left empty. */
    @SuppressWarnings("unchecked")
    synchronized void write(List<String> path, Object value) {
        value = normalize(value);
        if (path.isEmpty()) {
            root.clear();
            if (value instanceof Map) {
                root.putAll((Map<String, Object>) value);
            }
            return;
        }
        List<Map<String, Object>> parents = new ArrayList<>();
        Map<String, Object> node = root;
        for (String key : path.subList(0, path.size() - 1)) {
            parents.add(node);
            Object next = node.get(key);
            if (!(next instanceof Map)) {
                if (value == null) {
                    return;
                }
                next = new HashMap<String, Object>();
                node.put(key, next);
            }
            node = (Map<String, Object>) next;
        }
        String last = path.get(path.size() - 1);
        if (value != null) {
            node.put(last, value);
            return;
        }
        node.remove(last);
        for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
            parents.get(i).remove(path.get(i));
            node = parents.get(i);
        }
    }

    /** Numbers are kept as Long or Double and maps as HashMaps without null children, as the server keeps them. */
    private static Object normalize(Object value) {
        // Maps keyed 0, 1, 2 stay maps here, whereas the SDK hands such nodes back as Lists; a
        // written List is kept as the List itself, not split into indexed children as the SDK
        // stores it.
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(entry.getValue());
                if (child != null) {
                    map.put(String.valueOf(entry.getKey()), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof Float || value instanceof Double) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value;
    }

    synchronized String nextPushId() {
        // microseconds since the epoch, always growing, so push keys sort in the order they were made
        lastPushId = Math.max(System.currentTimeMillis() * 1000, lastPushId + 1);
        return "-" + lastPushId;
    }

    synchronized void addListener(Query query, ValueEventListener listener) {
        listeners.add(new Object[]{query, listener});
        fire(query, listener);
    }

    synchronized void removeListener(ValueEventListener listener) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.get(i)[1] == listener) {
                listeners.remove(i);
            }
        }
    }

    /** Tells every listener on a path under or above the written one. */
    synchronized void changed(List<String> path) {
        for (Object[] registration : listeners) {
            List<String> listened = ((Query) registration[0]).path;
            int common = Math.min(listened.size(), path.size());
            if (listened.subList(0, common).equals(path.subList(0, common))) {
                fire((Query) registration[0], (ValueEventListener) registration[1]);
            }
        }
    }

    void fire(final Query query, final ValueEventListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(query.snapshot());
            }
        });
    }

    void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
