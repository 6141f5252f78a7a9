// Stand-in for the Firebase Realtime Database class ChildEventListener: an in-memory tree shared by every client in the process.
package com.google.firebase.database;

/**
 * Receives one event per child: added for each child present when added, then added, changed and
 * removed as the children change. previousChildName is the key just before it, or null.
 */
public interface ChildEventListener {
    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    /**
     * Never called by this in-memory tree, unlike Firebase, which reports reordering here.
     */
    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    void onCancelled(DatabaseError error);
}
