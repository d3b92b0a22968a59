/*
 * Shows each dream from a Firebase query as a DreamViewHolder row, through the
 * FirebaseTimelineRecyclerAdapter base, filling in the row's dream text. Tapping a row opens
 * ViewDreamDetailActivity. The tap passes the bound model and the database key read at that row's
 * position, so the detail screen gets both the data and the key.
 */
package com.melnerel.somnio.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.melnerel.somnio.models.domain.DreamModel;
import com.melnerel.somnio.ui.dreams.ViewDreamDetailActivity;
import com.melnerel.somnio.ui.viewholder.DreamViewHolder;
import com.melnerel.somnio.util.Constants;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

public abstract class DreamFirebaseTimelineRecyclerAdapter extends
        FirebaseTimelineRecyclerAdapter<DreamViewHolder, DreamModel> {
    /**
     * Used both to build the detail Intent and to start the activity.
     */
    private final Context context;

    public DreamFirebaseTimelineRecyclerAdapter(int contentLayout, Query ref,
                                           boolean animateChanges, Context context) {
        super(DreamViewHolder.class, contentLayout, DreamModel.class, ref, animateChanges, true);
        this.context = context;
    }

    @Override
    public void populateContentItem(final DreamViewHolder holder, final DreamModel currentModel,
                                    final int position) {
        //Set clicks.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder, model and position are captured when the row is bound, so the tap
                // acts on what that binding showed.
                dreamClick(holder, currentModel, position);
            }
        });

        //Set content.
        holder.setText(currentModel.getDreamText());

    }

    public void dreamClick(DreamViewHolder holder, final DreamModel currentModel,
                           final int position){
        // The key comes from the adapter's database reference for this position, not from the
        // model.
        DatabaseReference dreamRef = getRef(position);
        String dreamKey = dreamRef.getKey();
        Intent viewDreamIntent = new Intent(context, ViewDreamDetailActivity.class);
        // The model goes in the Intent as an extra, so DreamModel has to be a type putExtra
        // accepts, such as Serializable or Parcelable.
        viewDreamIntent.putExtra("staticDreamModelExtra", currentModel);
        viewDreamIntent.putExtra(Constants.EXTRA_DREAM_KEY, dreamKey);
        context.startActivity(viewDreamIntent);
    }
}
