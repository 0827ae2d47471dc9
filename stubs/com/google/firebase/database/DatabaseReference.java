// Stand-in for Firebase's DatabaseReference (the Firebase SDK is not served): a path in the in-memory tree
// of FirebaseDatabase.
package com.google.firebase.database;

import com.google.firebase.tasks.Task;

public class DatabaseReference extends Query {

    /** Named by GeoFire's classes, so the JVM needs it to load them. */
    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(String path) {
        super(path);
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(this.path.isEmpty() ? path : this.path + "/" + path);
    }

    /** A new child whose key sorts after the earlier ones. */
    public DatabaseReference push() {
        return child(FirebaseDatabase.getInstance().pushId());
    }

    /** Stores value here, replacing what was there; null removes it. */
    public Task<Void> setValue(Object value) {
        FirebaseDatabase.getInstance().set(path, value);
        return null;
    }

    /** The priority is not kept: nothing here orders by it. */
    public Task<Void> setValue(Object value, Object priority) {
        return setValue(value);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }
}
