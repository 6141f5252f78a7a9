// Stand-in for the Firebase Realtime Database class DatabaseReference: an in-memory tree shared by every client in the process.
package com.google.firebase.database;

import java.util.List;

/** A path in the tree; writes apply at once and notify listeners through the main looper. */
public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null, false, null, 0);
    }

    /** The reference at a relative path such as "a/b". */
    public DatabaseReference child(String path) {
        return new DatabaseReference(database, FirebaseDatabase.split(this.path, path));
    }

    /** A child with a new unique key that sorts after every key pushed before it. */
    public DatabaseReference push() {
        return child(FirebaseDatabase.nextPushKey());
    }

    /** The last path segment, or null at the root. */
    public String getKey() {
        return lastKey();
    }

    /**
     * Replaces the value here. Strings, Booleans, numbers (whole ones as Long), Lists (children
     * "0".."n-1"), Maps and objects with public fields are stored; null deletes, and
     * ServerValue.TIMESTAMP becomes the current time.
     */
    public void setValue(Object value) {
        // Returns nothing here, whereas Firebase's setValue returns a Task for the write.
        database.write(path, value);
    }

    /** Deletes the value here. */
    public void removeValue() {
        database.write(path, null);
    }

    @Override
    public String toString() {
        return "/" + String.join("/", path);
    }
}
