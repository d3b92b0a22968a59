/*
 * Shows a timeline of the signed-in user's dreams that carry one tag, whose name and type come
 * from the launching intent. onCreate reads both extras, titles the action bar with the tag name,
 * and attaches an adapter over all of the user's dreams ordered by dreamDateReverse. The adapter's
 * isDataPointValid override accepts a dream only when the map for that tag type marks the tag
 * true. Tapping a row opens that dream's detail screen without editing, and onDestroy releases the
 * adapter.
 */
package com.melnerel.somnio.ui.tags;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.melnerel.somnio.BaseAuthenticatedActivity;
import com.melnerel.somnio.R;
import com.melnerel.somnio.dao.DreamDao;
import com.melnerel.somnio.models.domain.DreamModel;
import com.melnerel.somnio.ui.TimelineLayoutManager;
import com.melnerel.somnio.ui.adapter.DreamFirebaseTimelineRecyclerAdapter;
import com.melnerel.somnio.ui.dreams.ViewDreamDetailActivity;
import com.melnerel.somnio.ui.viewholder.DreamViewHolder;
import com.melnerel.somnio.util.Constants;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

import java.util.Map;

public class TagDreamListActivity extends BaseAuthenticatedActivity {


    private static final String TAG = "TagDreamListActivity";

    private RecyclerView mRecyclerView;
    private TimelineLayoutManager mLayoutManager;
    private DreamFirebaseTimelineRecyclerAdapter timelineAdapter;

    private String tagName;
    private Constants.TAG_TYPE tagType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_dream_list);

        setUpActionBarWithUp();


        // Both the tag name and the tag type are required, and the screen fails at once rather
        // than showing an unfiltered list; either check throws if its extra is absent.
        if (!getIntent().getExtras().containsKey(Constants.EXTRA_TAG_NAME)) {
            throw new RuntimeException("Activity did not receive the necessary tag name.");
        }
        tagName = getIntent().getExtras().getString(Constants.EXTRA_TAG_NAME);

        if (!getIntent().getExtras().containsKey(Constants.EXTRA_TAG_TYPE)) {
            throw new RuntimeException("Activity did not receive the necessary tag name.");
        }
        // The type travels as a Serializable enum, so the sender must put a Constants.TAG_TYPE
        // value under this key, as TagNormalFragment does with TYPE_NORMAL.
        tagType = (Constants.TAG_TYPE) getIntent().getExtras().getSerializable(Constants.EXTRA_TAG_TYPE);

        getSupportActionBar().setTitle(tagName);

        mRecyclerView = (RecyclerView) findViewById(R.id.tag_dream_list_recycler_view);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        // use the timeline layout manager
        mLayoutManager = new TimelineLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);


        // specify an adapter
        Query query = new DreamDao(getUserId()).getBaseReference().orderByChild("dreamDateReverse");

        timelineAdapter = new DreamFirebaseTimelineRecyclerAdapter(R.layout.dream_list_item_view, query, false, this) {
            // Chooses the map that matches the tag type: tagMap for normal tags, hashtagMap for
            // hashtags.
            @Override
            public boolean isDataPointValid(DreamModel dreamModel) {
                Map<String, Boolean> tagMap = null;

                switch (tagType) {
                    case TYPE_NORMAL:
                        tagMap = dreamModel.getTagMap();
                        break;
                    case TYPE_HASHTAG:
                        tagMap = dreamModel.getHashtagMap();
                        break;
                    default:
                        break;
                }

                // A key that is present counts only when its value is true; with {"flying": true,
                // "falling": false}, tag "flying" passes and "falling" does not.
                if(tagMap.containsKey(tagName) && tagMap.get(tagName) == true) {
                    return true;
                }
                return false;
            }

            @Override
            public void dreamClick(DreamViewHolder holder, DreamModel currentModel, int position) {

                // getRef(position) gives the database key of the tapped row, and that key is what
                // the detail screen needs to load the dream.
                DatabaseReference dreamRef = getRef(position);
                String dreamKey = dreamRef.getKey();
                Intent viewDreamIntent = new Intent(TagDreamListActivity.this, ViewDreamDetailActivity.class);
                viewDreamIntent.putExtra(Constants.EXTRA_DREAM_KEY, dreamKey);
                // Opened from a tag list, the dream is shown read-only.
                viewDreamIntent.putExtra(Constants.EXTRA_DREAM_EDITABLE, false);
                TagDreamListActivity.this.startActivity(viewDreamIntent);
            }
        };
        mRecyclerView.setAdapter(timelineAdapter);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the adapter's database listeners once the screen is gone; onCreate builds the
        // adapter only once, so a screen brought back after onStop keeps listening.
        timelineAdapter.cleanup();
    }
}
