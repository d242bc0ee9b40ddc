/*
 * Stand-in for Firebase Realtime Database's DatabaseReference (see FirebaseDatabase in this folder):
 * a path in the in-process database.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(database, this.path + "/" + path);
    }

    /** A new child with a fresh unique key. */
    public DatabaseReference push() {
        // These keys differ in shape from Firebase's push ids, though both sort by creation time.
        return child(database.newKey());
    }

    public String getKey() {
        String[] segments = FirebaseDatabase.segments(path);
        return segments.length == 0 ? null : segments[segments.length - 1];
    }

    /** Replaces this node; a Map becomes its children and null removes it. */
    public Task<Void> setValue(Object value) {
        // Only maps and plain values can be stored; Firebase also serialises objects through their
        // getters. Its task also completes only once the server has the write.
        database.write(Collections.singletonMap(path, value));
        return Tasks.forResult(null);
    }

    /** Writes each value at its path relative to this node ("/a/b" and "a/b" alike), as one change. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<String, Object> valuesByPath = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            valuesByPath.put(path + "/" + entry.getKey(), entry.getValue());
        }
        database.write(valuesByPath);
        return Tasks.forResult(null);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(path, listener);
        return listener;
    }

    /** Calls the listener once, with the current value, and then removes it. */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        database.addListener(path, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                database.removeListener(path, this);
                listener.onDataChange(dataSnapshot);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                listener.onCancelled(databaseError);
            }
        });
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(path, listener);
    }
}
