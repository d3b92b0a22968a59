/*
 * Lists the user's normal tags, each with its name and the number of dreams it holds, and opens
 * the matching dream list when a row is tapped. onViewCreated sets up the recycler and binds a
 * FirebaseRecyclerAdapter to the tag reference of the user id taken from the host activity. It
 * also fetches the empty-state view from the activity's layout rather than from the fragment's
 * own. Each bound row hides that empty state. onDestroyView stops the adapter again.
 */
package com.melnerel.somnio.ui.tags;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnerel.somnio.BaseAuthenticatedActivity;
import com.melnerel.somnio.R;
import com.melnerel.somnio.dao.TagDao;
import com.melnerel.somnio.models.domain.TagModel;
import com.melnerel.somnio.ui.viewholder.TagViewHolder;
import com.melnerel.somnio.ui.views.EmptyStateView;
import com.melnerel.somnio.util.Constants;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DatabaseReference;

public class TagNormalFragment extends Fragment {

    private static final String TAG = "TagNormalFragment";

    private RecyclerView recycler;
    private EmptyStateView emptyState;

    private FirebaseRecyclerAdapter<TagModel, TagViewHolder> mAdapter;

    public TagNormalFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_tag_normal, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getView() is the same view passed in here, which onCreateView inflated from
        // fragment_tag_normal.
        recycler = (RecyclerView) getView().findViewById(R.id.tag_list_recycler_view);

        // Use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recycler.setHasFixedSize(true);

        // Set the layout manager
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));

        // Get empty state view
        emptyState = (EmptyStateView) getActivity().findViewById(R.id.empty_state);

        // Get user's id
        String userId = ((BaseAuthenticatedActivity) getActivity()).getUserId();
        // The host must be a BaseAuthenticatedActivity or the cast above throws; a null id then
        // ends setup before any database reference is built.
        if(userId == null) {
            throw new RuntimeException("User Id cannot be null/empty");
        }

        // Set adapter
        DatabaseReference tagReference = new TagDao(userId).getBaseReference();

        // Each child under the tag reference is read as a TagModel and bound into a
        // tag_list_item_view row held by TagViewHolder.
        mAdapter = new FirebaseRecyclerAdapter<TagModel, TagViewHolder>(
                TagModel.class, R.layout.tag_list_item_view, TagViewHolder.class, tagReference){
            @Override
            protected void populateViewHolder(TagViewHolder viewHolder, final TagModel model, int position) {

                // Hide empty state
                emptyState.hideEmptyState();

                // The empty state is hidden whenever any row binds, so it stays visible only while
                // the list has no tags.
                viewHolder.setTagTitle(model.getDisplayName());
                // The count is the size of the tag's dream map, so a map with 3 entries shows "3".
                viewHolder.setDreamCount(String.valueOf(model.getDreamMap().size()));

                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent tagDreamActivityIntent = new Intent(getContext(), TagDreamListActivity.class);
                        // The row shows the display name but passes the plain name, because the
                        // dream list looks tags up by that key.
                        tagDreamActivityIntent.putExtra(Constants.EXTRA_TAG_NAME, model.getName());
                        // TYPE_NORMAL makes TagDreamListActivity check each dream's tagMap rather
                        // than its hashtag map.
                        tagDreamActivityIntent.putExtra(Constants.EXTRA_TAG_TYPE, Constants.TAG_TYPE.TYPE_NORMAL);
                        startActivity(tagDreamActivityIntent);
                    }
                });


            }
        };

        recycler.setAdapter(mAdapter);


    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart: starting normal tag fragment");

    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "onStop: Stopped normal tag fragment");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops database listeners with the view that onViewCreated built the adapter for, so a
        // return through onStart keeps the updates.
        mAdapter.cleanup();
    }
}
