/*
 * Shows one saved dream, read live from the signed-in user's dream store by the key passed in the
 * launching intent, and lets the user edit or delete it. onCreate binds the views and reads
 * whether editing is allowed, and onStart attaches a listener that refills the text, date title
 * and tag chips on every change. onStop and onDestroy detach that listener. Delete unlinks the
 * dream from each hashtag and tag index, runs cleanup on each, removes the dream and opens the
 * main screen.
 */
package com.melnerel.somnio.ui.dreams;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnerel.somnio.BaseAuthenticatedActivity;
import com.melnerel.somnio.MainActivity;
import com.melnerel.somnio.R;
import com.melnerel.somnio.dao.DreamDao;
import com.melnerel.somnio.dao.HashtagDao;
import com.melnerel.somnio.dao.TagDao;
import com.melnerel.somnio.models.domain.DreamModel;
import com.melnerel.somnio.models.domain.TagModel;
import com.melnerel.somnio.ui.tags.widget.TagsCompletionView;
import com.melnerel.somnio.util.Constants;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.Map;

/**
 * Dream Detail Activity
 * Displays the full content of a dream
 */
public class ViewDreamDetailActivity extends BaseAuthenticatedActivity {

    private static final String TAG = "ViewDreamDetail";

    /**
     * Formats the dream date for the collapsing toolbar title as a two-digit day, full month name
     * and four-digit year; the single shared instance is only used from the data-change callback.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd MMMM yyyy");

    private FirebaseDatabase database;
    private DatabaseReference dreamRef;
    private DreamModel dreamModel;

    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;

    private TextView dreamContextTextView;
    private TagsCompletionView tagsCompletionView;
    private LinearLayout tagContainer;

    private ValueEventListener valueEventListener;

    private String dreamKey;
    private boolean editable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_dream_detail);

        toolbar = (Toolbar) findViewById(R.id.extended_toolbar_actionbar);
        setSupportActionBar(toolbar);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.view_dream_collapsing_toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        dreamContextTextView = (TextView) findViewById(R.id.view_dream_context_text);
        tagsCompletionView = (TagsCompletionView) findViewById(R.id.tag_completion_view);

        tagContainer = (LinearLayout) findViewById(R.id.tag_container);

        // Every launch starts editable and only an explicit extra value changes it;
        // onCreateOptionsMenu reads this flag.
        editable = true;
        // Viewing defaults to editable; the extra can only turn editing off.
        if (getIntent().hasExtra(Constants.EXTRA_DREAM_EDITABLE)) {
            editable = getIntent().getBooleanExtra(Constants.EXTRA_DREAM_EDITABLE, editable);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Without a key there is no dream to show, so the screen closes at once.
        if (!getIntent().hasExtra(Constants.EXTRA_DREAM_KEY)) {
            Toast.makeText(this, "Error occurred when trying to retrieve your dream.",
                    Toast.LENGTH_SHORT).show();
            super.finish();
            return;
        }

        dreamKey = getIntent().getStringExtra(Constants.EXTRA_DREAM_KEY);

        Log.d(TAG, "onStart: view dream with ID " + dreamKey);

        // The DAO is built from the signed-in user's id, so the key is looked up only among that
        // user's dreams.
        final DreamDao dreamDao = new DreamDao(getUserId());
        dreamRef = dreamDao.getBaseReference().child(dreamKey);

        // Attach a listener to read the data at the dream reference
        valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.d(TAG, "onDataChange: found a new dream model item");

                // Snapshot values are mapped onto DreamModel; an absent node, such as one just
                // deleted, yields null.
                dreamModel = dataSnapshot.getValue(DreamModel.class);

                // On null the views keep whatever the previous callback showed.
                if (dreamModel == null) {
                    return;
                }

                dreamContextTextView.setText(dreamModel.getDreamText());

                collapsingToolbar.setTitle(DATE_FORMAT.format(dreamModel.getDate()));

                // The callback runs again on each change to the dream, so the old chips are
                // cleared first or every update would add the tags a second time.
                tagsCompletionView.clear();

                if (!dreamModel.getTagMap().isEmpty()) {

                    // Tags are shown only when at least one map entry is true, but then every key
                    // is added, true or false; for {a=false, b=true} both a and b become chips,
                    // while for {a=false} nothing is added and the container's visibility is left
                    // unchanged.
                    boolean foundValidatedRelationship = false;

                    for (Map.Entry<String, Boolean> stringBooleanEntry : dreamModel.getTagMap().entrySet()) {

                        if (stringBooleanEntry.getValue()) {
                            foundValidatedRelationship = true;
                            break;
                        }
                    }

                    if (foundValidatedRelationship) {
                        tagContainer.setVisibility(View.VISIBLE);

                        for (Map.Entry<String, Boolean> stringBooleanEntry : dreamModel.getTagMap().entrySet()) {
                            tagsCompletionView.addObject(new TagModel(stringBooleanEntry.getKey()), stringBooleanEntry.getKey());
                        }
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read is only logged; the screen keeps its current content.
                Log.w(TAG, "Failed to read value.", databaseError.toException());
            }
        };
        dreamRef.addValueEventListener(valueEventListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The listener is added in onStart, so it is removed in onStop to keep a running listener
        // from outliving the visible screen. It was never added when onStart closed the screen.
        if (dreamRef != null) {
            dreamRef.removeEventListener(valueEventListener);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_view_dream_detail, menu);

        // A read-only view hides every menu item, which removes both edit and delete.
        if (!editable) {
            for (int i = 0; i < menu.size(); i++) {
                MenuItem menuItem = menu.getItem(i);
                menuItem.setVisible(false);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean result;

        switch (id) {
            case R.id.action_edit:
                Log.i(TAG, "onOptionsItemSelected: Edit clicked");
                Intent editDreamIntent = new Intent(this, EditDreamActivity.class);
                // The editor receives only the key and loads the dream itself.
                editDreamIntent.putExtra(Constants.EXTRA_DREAM_KEY, dreamKey);
                startActivity(editDreamIntent);
                result = true;
                break;

            case R.id.action_delete:
                Log.i(TAG, "onOptionsItemSelected: Delete clicked");
                // Until the dream has loaded, its links are unknown, so there is nothing to delete.
                if (dreamModel == null) {
                    result = true;
                    break;
                }

                // Live updates stop before anything is deleted, so the dream's own removal does
                // not reach this screen's listener.
                dreamRef.removeEventListener(valueEventListener);

                final HashtagDao hashtagDao = new HashtagDao(getUserId());
                DatabaseReference hashtagRef = hashtagDao.getBaseReference();

                TagDao tagDao = new TagDao(getUserId());
                DatabaseReference tagRef = tagDao.getBaseReference();

                // Each hashtag and tag index drops its link to this dream before cleanup runs on
                // it, so cleanup sees the entry already gone.
                for (Map.Entry<String, Boolean> stringBooleanEntry : dreamModel.getHashtagMap().entrySet()) {
                    String hashtag = stringBooleanEntry.getKey();
                    // dreamRef.getKey() is the same key as dreamKey, so this deletes the entry
                    // under this dream's id in the hashtag's dream map.
                    hashtagRef.child(hashtag).child(TagModel.DREAM_MAP_NAME).child(dreamRef.getKey()).removeValue();
                    hashtagDao.cleanup(hashtag);
                }

                for (Map.Entry<String,Boolean> stringBooleanEntry : dreamModel.getTagMap().entrySet()) {
                    String tag = stringBooleanEntry.getKey();
                    tagRef.child(tag).child(TagModel.DREAM_MAP_NAME).child(dreamRef.getKey()).removeValue();
                    tagDao.cleanup(tag);
                }

                // The dream node is removed last, after every index entry pointing at it has been
                // asked to go.
                dreamRef.removeValue();

                // The main screen is opened after deletion; this activity is not finished here.
                Intent dreamTimelineIntent = new Intent(this, MainActivity.class);
                startActivity(dreamTimelineIntent);
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // dreamRef stays null when onStart closed the screen for a missing key, so the guard skips
        // removal in that case.
        if (dreamRef != null) {
            dreamRef.removeEventListener(valueEventListener);
        }
    }


}
