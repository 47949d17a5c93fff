// Stand-in for Firebase Realtime Database (com.google.firebase.database), written for this
// project: a small in-process database (see FirebaseDatabase). Callbacks run on the main looper;
// previousChildName is the key of the child before this one in the query's order, or null.
package com.google.firebase.database;

public interface ChildEventListener {
    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    void onCancelled(DatabaseError error);
}
