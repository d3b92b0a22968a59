/*
 * Handles the user's plain tags under users/<userId>/tags, each stored as a TagModel keyed by its
 * text. saveTag and getBaseReference work as in HashtagDao. DreamDao uses the base reference and
 * the inherited cleanup to link and unlink dreams. The two lookup methods return null without
 * reading.
 */
package com.melnerel.somnio.dao;

import android.util.Log;

import com.melnerel.somnio.models.domain.TagModel;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Map;

public class TagDao extends BaseTagDao {

    private static final String TAG = "TagDao";

    public static final String TAG_COLLECTION_NAME = "tags";

    @Deprecated
    private static final DatabaseReference BASE_TAG_REFERENCE =
            FirebaseDatabase.getInstance().getReference().child(TAG_COLLECTION_NAME);

    /**
     * Selects the user subtree that getBaseReference resolves to.
     */
    private String userId;

    public TagDao(String userId) {
        this.userId = userId;
    }

    @Override
    public Map<DatabaseReference, TagModel> findTagsWithDreamReference(DatabaseReference dreamReference) {
        return null;
    }

    @Override
    public String saveTag(final TagModel tagModel) {
        // As in HashtagDao, the tag is written in the callback, only when no tag of that name
        // exists yet.
        final String[] result = new String[1];
        getBaseReference().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Skipping the write for an existing name keeps that tag's stored dream map from
                // being replaced by tagModel.
                if(dataSnapshot.hasChild(tagModel.getName())) {
                    result[0] = dataSnapshot.child(tagModel.getName()).getKey();
                } else {
                    dataSnapshot.getRef().child(tagModel.getName()).setValue(tagModel);
                }
                dataSnapshot.getRef().removeEventListener(this);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(TAG, "onCancelled: Error when attempting to find if tag exists.", databaseError.toException());
            }
        });
        if(result[0] == null || result[0].isEmpty()) {
            result[0] = getBaseReference().child(tagModel.getName()).getKey();
        }

        return result[0];
    }

    @Override
    public TagModel findTagModelByName(String name) {
        return null;
    }

    @Override
    public DatabaseReference getBaseReference(){
        // The tags collection sits beside dreams and hashtags under the same user node.
        return FirebaseDatabase.getInstance().getReference("users").child(userId).child(TAG_COLLECTION_NAME);
    }
}
