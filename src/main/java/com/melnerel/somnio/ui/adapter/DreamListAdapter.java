/*
 * Shows an in-memory list of DreamModel in a RecyclerView, inflating dream_list_item_view for each
 * row. Each row shows the dream text and date. The ViewHolder looks up the two TextViews once, and
 * onBindViewHolder only sets their text. The adapter keeps the caller's list itself. Both binding
 * and getItemCount read it live, so the caller must signal any later change to the list through
 * the usual notify calls.
 */
package com.melnerel.somnio.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnerel.somnio.R;
import com.melnerel.somnio.models.domain.DreamModel;

import java.util.Date;
import java.util.List;

public class DreamListAdapter extends RecyclerView.Adapter<DreamListAdapter.ViewHolder> {

    private List<DreamModel> dreamModels;

    // Provide a suitable constructor (depends on the kind of dataset)
    public DreamListAdapter(List<DreamModel> dreamModels) {
        this.dreamModels = dreamModels;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dream_list_item_view, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DreamModel currentModel = dreamModels.get(position);
        holder.dreamTextView.setText(currentModel.getDreamText());
        // getDreamDate is taken as epoch milliseconds, and Date.toString formats it in the JVM
        // default time zone.
        holder.dateTextView.setText(new Date(currentModel.getDreamDate()).toString());


    }

    @Override
    public int getItemCount() {
        // The list must be non-null, because its size is read on every call.
        return dreamModels.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView dreamTextView;
        public TextView dateTextView;

        public ViewHolder(View v) {
            super(v);
            dreamTextView = (TextView) v.findViewById(R.id.dream_list_item_text);
            // The layout hides the date, which the timeline rows sharing it do not show.
            dateTextView = (TextView) v.findViewById(R.id.dream_list_item_date);
            dateTextView.setVisibility(View.VISIBLE);
        }
    }
}
