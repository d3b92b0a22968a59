/*
 * Stand-in for com.google.firebase.database.Query from the Firebase Realtime Database SDK, which
 * the registry does not serve.
 */
package com.google.firebase.database;

/**
 * A location together with the order of its children: by key, or by the value of one child of
 * each child (see {@link #orderByChild}). Listener callbacks are always posted to the main looper.
 */
public class Query {

    final DataTree tree;

    /** Path from the root, keys joined by '/', "" for the root. */
    final String path;

    /** Child path the children are ordered by, or null to order them by key. */
    final String orderBy;

    Query(DataTree tree, String path, String orderBy) {
        this.tree = tree;
        this.path = path;
        this.orderBy = orderBy;
    }

    /**
     * Orders the children by the value at the given child path: missing values first, then
     * booleans, numbers ascending, strings, and maps; ties by key.
     */
    public Query orderByChild(String path) {
        return new Query(tree, this.path, DataTree.join("", path));
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(tree, path);
    }

    /**
     * The listener gets the current value, and again after each write that changes it.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        tree.addListener(this, listener, false, false);
        return listener;
    }

    /**
     * The listener gets the current value once and is then removed.
     */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        tree.addListener(this, listener, false, true);
    }

    /**
     * The listener gets onChildAdded for each existing child in order, then the changes that later
     * writes make to the ordered children.
     */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        tree.addListener(this, listener, true, false);
        return listener;
    }

    /**
     * Stops the listener at this location, including callbacks that are posted but have not run.
     */
    public void removeEventListener(ValueEventListener listener) {
        tree.removeListener(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        tree.removeListener(path, listener);
    }
}
