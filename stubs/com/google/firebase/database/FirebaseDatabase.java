/*
 * Stand-in for com.google.firebase.database.FirebaseDatabase from the Firebase Realtime Database
 * SDK, which the registry does not serve. There is no server: the data lives in one in-memory
 * tree per process.
 */
package com.google.firebase.database;

/**
 * Entry point to the in-memory database. Needs no Context, so it can be used from static
 * initialisers.
 */
public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private final DataTree tree = new DataTree();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(tree, "");
    }

    /**
     * @param path A path below the root; it may hold '/'.
     */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(tree, DataTree.join("", path));
    }

    /**
     * Does nothing: the data is never written to disk.
     */
    public void setPersistenceEnabled(boolean isEnabled) {
    }
}
