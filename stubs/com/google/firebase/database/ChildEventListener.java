/*
 * Stand-in for com.google.firebase.database.ChildEventListener from the Firebase Realtime Database
 * SDK, which the registry does not serve.
 */
package com.google.firebase.database;

/**
 * Receives changes to the ordered children of a location, on the main thread. The previous child
 * key is the key of the child just before this one in the query's order, or null for the first.
 */
public interface ChildEventListener {

    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    void onCancelled(DatabaseError error);
}
