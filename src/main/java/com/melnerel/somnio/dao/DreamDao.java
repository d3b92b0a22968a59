/*
 * Stores dreams under users/<userId>/dreams in the Firebase Realtime Database and keeps them
 * cross-linked with the same user's tag and hashtag collections. saveNewDream stamps both dates
 * and pushes a new child. updateDream first unlinks the dream from hashtags no longer in its text
 * and from tags no longer in the given list, asking each DAO to clean up. Both paths then go
 * through saveDreamModel, which clears and rebuilds the model's two maps and writes the dream.
 * storeTags queues one read per tag that later adds the dream key to that tag's node, so tag
 * writes finish after the dream key is returned.
 */
package com.melnerel.somnio.dao;

import android.util.Log;

import com.melnerel.somnio.models.domain.DreamModel;
import com.melnerel.somnio.models.domain.TagModel;
import com.melnerel.somnio.util.TagHelper;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class DreamDao {

    /**
     * Child key of the dream collection under each user node; getBaseReference builds
     * users/<userId>/dreams from it.
     */
    public static final String DREAM_COLLECTION_NAME = "dreams";

    private static final String TAG = "DreamDao";

    @Deprecated
    private static final DatabaseReference BASE_DREAM_REFERENCE =
            FirebaseDatabase.getInstance().getReference().child(DREAM_COLLECTION_NAME);

    /**
     * Selects the user subtree for dream paths; the first constructor also passes it to the two
     * tag DAOs it builds.
     */
    private String userId;

    private final HashtagDao hashtagDao;

    private final TagDao tagDao;

    /**
     * Builds its own HashtagDao and TagDao for the same user, so all three DAOs address one user
     * node.
     */
    public DreamDao(String userId) {
        this.userId = userId;
        this.hashtagDao = new HashtagDao(userId);
        this.tagDao = new TagDao(userId);
    }

    /**
     * Uses the given tag DAOs as they are; here userId sets only the dream path.
     */
    public DreamDao(String userId, HashtagDao hashtagDao, TagDao tagDao) {
        this.userId = userId;
        this.hashtagDao = hashtagDao;
        this.tagDao = tagDao;
    }

    /**
     * Both dates are set to the same moment; push() makes a new chronologically ordered key under
     * the dream collection, and that key is what the method returns.
     */
    public String saveNewDream(DreamModel dreamModel, List<String> tagStrings){
        Date currentDate = new Date();
        dreamModel.setCreateDate(currentDate);
        dreamModel.setLastModifiedDate(currentDate);
        DatabaseReference newDreamReference = getBaseReference().push();
        return saveDreamModel(newDreamReference, dreamModel, tagStrings);
    }

    /**
     * Unlike saveNewDream, this leaves the create date as the model carries it. The model's
     * hashtag and tag maps must still hold the stored links, because they are compared against the
     * new hashtags and tagStrings. Example: stored tags {a, b} with tagStrings [b, c] remove the
     * dream from tag a and clean a up, while b and c are linked again in saveDreamModel.
     */
    public String updateDream(final DatabaseReference dreamReference, DreamModel dreamModel, List<String> tagStrings){
        /**
         * Sets the last modified date of the new {@link DreamModel}.
         */
        Date currentDate = new Date();
        dreamModel.setLastModifiedDate(currentDate);

        // Hashtags parsed from the new text; a stored hashtag missing from this list loses its
        // link to the dream.
        List<String> hashTags = TagHelper.findHashtagsFromText(dreamModel.getDreamText());

        ValueEventListener tagDeletionValueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                TagModel result = dataSnapshot.getValue(TagModel.class);
                DatabaseReference reference = dataSnapshot.getRef();

                if(result == null){
                    Log.w(TAG, "onDataChange: Should not have had empty tag value.");
                    reference.removeEventListener(this);
                    FirebaseCrash.log("Error when trying to remove dream from tag - Should not have had empty tag value.");
                }
                else if(result.getDreamMap() == null || result.getDreamMap().isEmpty()){
                    Log.w(TAG, "onDataChange: Dream map should not be null nor empty.");
                    reference.removeEventListener(this);
                    FirebaseCrash.log("Error when trying to remove dream from tag - Dream map should not be null nor empty.");
                }

                result.removeDream(dreamReference.getKey());

                Log.i(TAG, "onDataChange: Executing tag removal");

                reference.removeEventListener(this);
                reference.setValue(result);

                if(result.isEmpty()){
                    reference.removeValue();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(TAG, "onCancelled: Error when attempting to find tag using name.", databaseError.toException());
                FirebaseCrash.report(databaseError.toException());
            }
        };

        // Stored hashtag keys are converted back with getHashtagFromKey before being compared with
        // the hashtags parsed from the current text.
        for(Map.Entry<String, Boolean> entry: dreamModel.getHashtagMap().entrySet()){
            String hashtagKey = entry.getKey();
            if(!hashTags.contains(TagHelper.getHashtagFromKey(hashtagKey))){
                // Removes only this dream's entry from the hashtag's dream map, leaving other
                // dreams' links; cleanup then deletes the hashtag if it is left empty.
                hashtagDao.getBaseReference().child(hashtagKey).child(TagModel.DREAM_MAP_NAME)
                        .child(dreamReference.getKey()).removeValue();
                hashtagDao.cleanup(hashtagKey);
            }
        }

        // Normal tags are stored under their plain text, so the keys compare directly with
        // tagStrings.
        for(Map.Entry<String, Boolean> entry: dreamModel.getTagMap().entrySet()){
            String tagKey = entry.getKey();
            if(!tagStrings.contains(tagKey)){
                tagDao.getBaseReference().child(tagKey).child(TagModel.DREAM_MAP_NAME)
                        .child(dreamReference.getKey()).removeValue();
                tagDao.cleanup(tagKey);
            }
        }

        // Must run after both loops, since saveDreamModel clears the maps the loops read.
        return saveDreamModel(dreamReference, dreamModel, tagStrings);
    }

    /**
     * Hashtags are always derived from the dream text, while normal tags come from the caller.
     */
    private String saveDreamModel(DatabaseReference reference, DreamModel dreamModel,
                                  List<String> tags) {
        return saveDreamModel(reference, dreamModel, tags, TagHelper.findHashtagsFromText(dreamModel.getDreamText()));
    }

    private String saveDreamModel(final DatabaseReference reference, DreamModel dreamModel,
                                  List<String> tags, List<String> hashTags) {
        // Clearing first makes the saved maps hold exactly the current tags and hashtags, so stale
        // keys are dropped from the dream.
        dreamModel.removeAllTags();
        dreamModel.removeAllHashtags();
        // Each call fills one map of the same model and returns it; hashtags go first, then normal
        // tags.
        dreamModel = storeTags(reference, dreamModel, hashtagDao.getBaseReference(), hashTags, TAG_TYPE.HASHTAG);
        dreamModel = storeTags(reference, dreamModel, tagDao.getBaseReference(), tags, TAG_TYPE.NORMAL_TAG);
        // The dream is written once with both maps filled; the tag nodes are updated later by the
        // listeners queued in storeTags.
        reference.setValue(dreamModel);
        return reference.getKey();
    }

    /**
     * For each tag, adds its key to the model at once and queues one read of the whole tag
     * collection. When the read arrives, the tag node is loaded or created, gets the dream key and
     * is written back. An empty list returns the model unchanged and queues no reads.
     */
    private DreamModel storeTags(final DatabaseReference dreamReference, DreamModel dreamModel,
                                 final DatabaseReference tagReference, List<String> tags, final TAG_TYPE tagType){
        for(final String tag: tags){
            if(tagType == TAG_TYPE.NORMAL_TAG) {
                dreamModel.addTag(tag);
            }
            else if(tagType == TAG_TYPE.HASHTAG) {
                dreamModel.addHashtag(TagHelper.generateHashtagKey(tag));
            }

            Log.i(TAG, "storeTags: tagKey " + tag);
            ValueEventListener tagStorageValueEventListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    BaseTagDao dao = tagDao;
                    String currentTag = tag;
                    if(tagType == TAG_TYPE.HASHTAG) {
                        dao = hashtagDao;
                        currentTag = TagHelper.generateHashtagKey(tag);
                    }

                    TagModel tagModel;
                    // The lookup uses the snapshot of the whole collection, so an existing tag
                    // keeps its other dreams and gains this one.
                    if(dataSnapshot.hasChild(currentTag)){
                        tagModel = dataSnapshot.child(currentTag).getValue(TagModel.class);
                    }
                    else{
                        tagModel = new TagModel(currentTag);
                    }

                    tagModel.addDream(dreamReference.getKey());

                    tagReference.child(currentTag).setValue(tagModel);
                    tagReference.removeEventListener(this);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.e(TAG, "onCancelled: Error when attempting to find if tag exists.", databaseError.toException());
                    FirebaseCrash.report(databaseError.toException());
                }
            };

            tagReference.addListenerForSingleValueEvent(tagStorageValueEventListener);

        }

        return dreamModel;
    }

    /**
     * Gets the current user's main {@link DatabaseReference} for the collection of dreams.
     * @return The main {@link DatabaseReference} for the dream collection.
     */
    public DatabaseReference getBaseReference(){
        // Built anew on each call from userId, so it always follows the current field value.
        return FirebaseDatabase.getInstance().getReference()
                .child("users")
                .child(userId)
                .child(DREAM_COLLECTION_NAME);
    }

    /**
     * Makes storeTags put a tag into the tag map under its text, or into the hashtag map under its
     * generated key.
     */
    public enum TAG_TYPE{
        NORMAL_TAG,
        HASHTAG
    }
}
