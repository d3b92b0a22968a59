package com.melnerel.somnio.ui.adapter;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;

import java.util.ArrayList;
import java.util.List;

/**
 * The live list of a query's child snapshots, kept in the query's order. Every change is applied
 * to the list first and then reported to the {@link OnChangedListener}.
 */
public class FirebaseArray {

    /**
     * Told of each change after the list holds it.
     */
    public interface OnChangedListener {

        enum EventType {
            ADDED, CHANGED, REMOVED, MOVED
        }

        /**
         * @param index    the position the change happened at: where the snapshot now is, or for
         *                 REMOVED where it was.
         * @param oldIndex where a MOVED snapshot was before; -1 for the other types.
         */
        void onChanged(EventType type, int index, int oldIndex);

        void onCancelled(DatabaseError databaseError);
    }

    private final Query mQuery;
    private final OnChangedListener mListener;
    private final List<DataSnapshot> mSnapshots = new ArrayList<>();

    private final ChildEventListener mChildEventListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
            int index = indexAfter(previousChildName);
            mSnapshots.add(index, snapshot);
            mListener.onChanged(OnChangedListener.EventType.ADDED, index, -1);
        }

        @Override
        public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
            int index = indexOfKey(snapshot.getKey());
            mSnapshots.set(index, snapshot);
            mListener.onChanged(OnChangedListener.EventType.CHANGED, index, -1);
        }

        @Override
        public void onChildRemoved(DataSnapshot snapshot) {
            int index = indexOfKey(snapshot.getKey());
            mSnapshots.remove(index);
            mListener.onChanged(OnChangedListener.EventType.REMOVED, index, -1);
        }

        @Override
        public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
            int oldIndex = indexOfKey(snapshot.getKey());
            mSnapshots.remove(oldIndex);
            int index = indexAfter(previousChildName);
            mSnapshots.add(index, snapshot);
            mListener.onChanged(OnChangedListener.EventType.MOVED, index, oldIndex);
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            mListener.onCancelled(databaseError);
        }
    };

    /**
     * Starts listening to the query at once; call {@link #cleanup()} to stop.
     */
    public FirebaseArray(Query query, OnChangedListener listener) {
        mQuery = query;
        mListener = listener;
        mQuery.addChildEventListener(mChildEventListener);
    }

    /**
     * Stops listening to the query. The list keeps what it holds.
     */
    public void cleanup() {
        mQuery.removeEventListener(mChildEventListener);
    }

    public int getCount() {
        return mSnapshots.size();
    }

    public DataSnapshot getItem(int index) {
        return mSnapshots.get(index);
    }

    /**
     * The position just after the named child, or 0 when there is no previous child.
     */
    private int indexAfter(String previousChildName) {
        return previousChildName == null ? 0 : indexOfKey(previousChildName) + 1;
    }

    private int indexOfKey(String key) {
        for (int i = 0; i < mSnapshots.size(); i++) {
            if (mSnapshots.get(i).getKey().equals(key)) {
                return i;
            }
        }
        throw new IllegalArgumentException("No child with the key " + key);
    }
}
