/*
 * Reads and writes the user's hashtag nodes under users/<userId>/hashtags. Each node is a TagModel
 * keyed by name, holding a map of dream keys. Lookups are one-time value reads whose callbacks
 * fill a holder that the method then returns. saveTag writes a new node only when the name is not
 * yet a child. DreamDao uses getBaseReference and the inherited cleanup to link and unlink dreams.
 */
package com.melnerel.somnio.dao;

import android.util.Log;

import com.melnerel.somnio.models.domain.TagModel;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

public class HashtagDao extends BaseTagDao {

    public static final String HASHTAG_COLLECTION_NAME = "hashtags";

    private static final String TAG = "HashtagDao";

    @Deprecated
    private static final DatabaseReference BASE_HASHTAG_REFERENCE =
            FirebaseDatabase.getInstance().getReference().child(HASHTAG_COLLECTION_NAME);

    /**
     * Selects the user subtree that getBaseReference resolves to.
     */
    private String userId;

    public HashtagDao(String userId) {
        this.userId = userId;
    }

    @Override
    public Map<DatabaseReference, TagModel> findTagsWithDreamReference(final DatabaseReference dreamReference) {
        final Map<DatabaseReference, TagModel> tagDatabaseReferences = new HashMap<>();

        getBaseReference().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for(DataSnapshot snapshot : dataSnapshot.getChildren()){
                    TagModel tagModel = snapshot.getValue(TagModel.class);
                    // Matching uses the dream's key only, not its full path.
                    if(tagModel.getDreamMap().containsKey(dreamReference.getKey())){
                        tagDatabaseReferences.put(snapshot.getRef(), tagModel);
                    }
                }
                dataSnapshot.getRef().removeEventListener(this);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w(TAG, "getUser:onCancelled", databaseError.toException());
            }
        });

        return tagDatabaseReferences;
    }

    @Override
    public String saveTag(final TagModel tagModel) {
        // The read is asynchronous, so the tag is written in the callback, and only when no tag
        // of that name exists yet; the key returned is the tag's name either way.
        final String[] result = new String[1];
        getBaseReference().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // hasChild checks the name as a direct child of the collection, so an existing
                // node is left untouched.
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
    public TagModel findTagModelByName(String tagName) {
        // A one-element array lets the anonymous listener store the model it reads.
        final TagModel[] resultTagModel = new TagModel[1];
        getBaseReference().child(tagName).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // getValue yields null when no node exists under tagName.
                resultTagModel[0] = dataSnapshot.getValue(TagModel.class);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(TAG, "onCancelled: Error when attempting to find tag using name.", databaseError.toException());
            }
        });

        return resultTagModel[0];
    }

    @Override
    public DatabaseReference getBaseReference(){
        // getReference("users") is the same path as getReference().child("users") in DreamDao, so
        // both DAOs address the same user node.
        return FirebaseDatabase.getInstance().getReference("users").child(userId).child(HASHTAG_COLLECTION_NAME);
    }
}
