/*
 * Stand-in for com.google.firebase.database.ValueEventListener from the Firebase Realtime Database
 * SDK, which the registry does not serve.
 */
package com.google.firebase.database;

/**
 * Receives the whole value at a location, on the main thread.
 */
public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
