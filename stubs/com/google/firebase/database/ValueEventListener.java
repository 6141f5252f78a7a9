// Stand-in for the Firebase Realtime Database class ValueEventListener: an in-memory tree shared by every client in the process.
package com.google.firebase.database;

/** Receives the whole value at a path (or a query's result) when added and after each change. */
public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
