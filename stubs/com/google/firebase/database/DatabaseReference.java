/*
 * Stand-in for com.google.firebase.database.DatabaseReference from the Firebase Realtime Database
 * SDK, which the registry does not serve.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * A location in the in-memory tree. Writes take effect at once; listeners hear of them later on
 * the main looper. References to the same path are equal.
 */
public class DatabaseReference extends Query {

    DatabaseReference(DataTree tree, String path) {
        super(tree, path, null);
    }

    /**
     * @param pathString A relative path; it may hold '/'.
     */
    public DatabaseReference child(String pathString) {
        return new DatabaseReference(tree, DataTree.join(path, pathString));
    }

    /**
     * A child with a new key that sorts after every key pushed before it.
     */
    public DatabaseReference push() {
        return child(tree.nextPushKey());
    }

    /**
     * The last key of the path, or null for the root.
     */
    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Stores a String, Boolean, number, Map or model object (what its public getters return,
     * skipping {@link Exclude}). Null, or a value that holds nothing, deletes the node and any
     * parents left empty.
     */
    public Task<Void> setValue(Object value) {
        tree.write(path, DataTree.toStored(value));
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DatabaseReference && ((DatabaseReference) other).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
