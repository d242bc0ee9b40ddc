/*
 * Stand-in for Firebase Realtime Database, which no registry here serves: a small in-process
 * database with only the members the app calls. One database per process (under Robolectric, per
 * test application). Data is a tree of sorted maps whose leaves are String, Long, Double or Boolean.
 * Value listeners are called on the main thread, posted: once with the current value when added,
 * then after every write that changes the value at their path, until they are removed.
 */
package com.google.firebase.database;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private final Application application;
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final List<String> listenerPaths = new ArrayList<>();
    private final List<ValueEventListener> listeners = new ArrayList<>();
    private Map<String, Object> root = new TreeMap<>();
    private int pushCount;

    private FirebaseDatabase(Application application) {
        this.application = application;
    }

    public static synchronized FirebaseDatabase getInstance() {
        Application current = ActivityThread.currentApplication();
        // A new test application gets an empty database, whereas Firebase's data lives on its
        // server and outlasts the process.
        if (instance == null || instance.application != current) {
            instance = new FirebaseDatabase(current);
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /** A key made of the time and a counter, so later keys sort after earlier ones. */
    String newKey() {
        return String.format(Locale.ROOT, "-%013d%06d", System.currentTimeMillis(), ++pushCount);
    }

    void addListener(String path, ValueEventListener listener) {
        listenerPaths.add(path);
        listeners.add(listener);
        post(listener, read(path));
    }

    void removeListener(String path, ValueEventListener listener) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.get(i) == listener && Arrays.equals(segments(listenerPaths.get(i)), segments(path))) {
                listeners.remove(i);
                listenerPaths.remove(i);
            }
        }
    }

    /** Writes each value at its path as one change; a null value or an empty map removes the node. */
    void write(Map<String, Object> valuesByPath) {
        List<Object> before = new ArrayList<>();
        for (String path : listenerPaths) {
            before.add(read(path));
        }
        for (Map.Entry<String, Object> entry : valuesByPath.entrySet()) {
            put(segments(entry.getKey()), copy(entry.getValue()));
        }
        for (int i = 0; i < listeners.size(); i++) {
            Object after = read(listenerPaths.get(i));
            if (!Objects.equals(before.get(i), after)) {
                post(listeners.get(i), after);
            }
        }
    }

    private void post(final ValueEventListener listener, final Object value) {
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener)) {
                    listener.onDataChange(new DataSnapshot(value));
                }
            }
        });
    }

    /** A copy of the value at the path, or null where nothing is. */
    private Object read(String path) {
        return copy(new DataSnapshot(root).child(path).getValue());
    }

    @SuppressWarnings("unchecked")
    private void put(String[] segments, Object value) {
        if (segments.length == 0) {
            root = value instanceof Map ? (Map<String, Object>) value : new TreeMap<String, Object>();
            return;
        }
        List<Map<String, Object>> parents = new ArrayList<>();
        Map<String, Object> node = root;
        for (int i = 0; i < segments.length - 1; i++) {
            parents.add(node);
            Object child = node.get(segments[i]);
            if (!(child instanceof Map)) {
                child = new TreeMap<String, Object>();
                node.put(segments[i], child);
            }
            node = (Map<String, Object>) child;
        }
        if (value == null) {
            node.remove(segments[segments.length - 1]);
        } else {
            node.put(segments[segments.length - 1], value);
        }
        // Nodes left without children no longer exist.
        for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
            parents.get(i).remove(segments[i]);
            node = parents.get(i);
        }
    }

    /**
     * Paths are not checked for the characters Firebase rejects in keys: ".", "#", "$", "[" and
     * "]".
     */
    static String[] segments(String path) {
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        return segments.toArray(new String[0]);
    }

    /** Copies a value into the stored form: maps become sorted maps, whole numbers become Long. */
    static Object copy(Object value) {
        if (value instanceof Map) {
            // Keys sort here as plain strings, so "10" comes before "9". Firebase sorts keys that
            // parse as integers numerically and ahead of the rest.
            Map<String, Object> map = new TreeMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = copy(entry.getValue());
                if (child != null) {
                    map.put(entry.getKey().toString(), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value == null || value instanceof String || value instanceof Long || value instanceof Double
                || value instanceof Boolean) {
            return value;
        }
        throw new IllegalArgumentException("Cannot store a value of type " + value.getClass().getName());
    }
}
