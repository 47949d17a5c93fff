// Stand-in for Firebase Realtime Database (com.google.firebase.database), written for this
// project: a small in-process database (see FirebaseDatabase). Callbacks run on the main looper.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
