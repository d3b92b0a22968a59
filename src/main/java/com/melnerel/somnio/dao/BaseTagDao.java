package com.melnerel.somnio.dao;

import android.util.Log;

import com.melnerel.somnio.models.domain.TagModel;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.Map;

/**
 * Base class for the per-user tag collections. Subclasses supply the database location and the
 * lookups.
 */
public abstract class BaseTagDao {

    private static final String TAG = "BaseTagDao";

    /**
     * Abstract method for finding {@link DatabaseReference} and {@link TagModel} with the {@link DatabaseReference} passed in
     * in there dreamMap.
     * @param dreamReference {@link DatabaseReference} to search with.
     * @return Map with the <code>DatabaseReference</code> of the {@link TagModel} as the key.
     */
    public abstract Map<DatabaseReference, TagModel> findTagsWithDreamReference(DatabaseReference dreamReference);

    /**
     * Saves the {@link TagModel} in the database.
     * @param tagModel <code>TagModel</code> to save.
     * @return The key for the tag in the database.
     */
    public abstract String saveTag(TagModel tagModel);

    /**
     * Finds the {@link TagModel} based on it's name.
     * @param tagName The name to search with.
     * @return The <code>TagModel</code> found, else null.
     */
    public abstract TagModel findTagModelByName(String tagName);

    /**
     * Returns the {@link DatabaseReference} to the name of the tags.
     * @return A <code>DatabaseReference</code>
     */
    public abstract DatabaseReference getBaseReference();

    /**
     * Looks up the given tag in the database and removes it if it is no longer used by any dreams.
     */
    public void cleanup(String tagKey){
        // The read is asynchronous, so cleanup returns before the tag has been checked or removed.
        getBaseReference().child(tagKey)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        TagModel tagModel = dataSnapshot.getValue(TagModel.class);
                        // A missing tag, which gives a null value, is left alone. Only a tag that
                        // exists and reports isEmpty() is deleted.
                        if(tagModel != null && tagModel.isEmpty()) {
                            dataSnapshot.getRef().removeValue();
                        }
                        dataSnapshot.getRef().removeEventListener(this);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // On cancel the error is logged and reported, and nothing is removed.
                        Log.e(TAG, "onCancelled: Error when attempting to find tag using name.", databaseError.toException());
                        FirebaseCrash.report(databaseError.toException());
                    }
                });
    }
}
