package com.melnerel.somnio.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnerel.somnio.R;
import com.melnerel.somnio.models.domain.DreamModel;
import com.melnerel.somnio.ui.viewholder.DreamViewHolder;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.tonicartos.superslim.GridSLM;
import com.tonicartos.superslim.LinearSLM;

import java.util.Calendar;
import java.util.Date;

/**
 * Groups dreams into day sections: a row is a header when its date falls on a different calendar
 * day from the row before it.
 */
public class TimelineFirebaseRecyclerAdapter extends FirebaseRecyclerAdapter {

    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int VIEW_TYPE_HEADER = 1;
    private static final int LINEAR = 0;

    private boolean mMarginsFixed;

    private int mHeaderDisplay;


    /**
     * @param modelClass      Firebase will marshall the data at a location into an instance of a class that you provide
     * @param modelLayout     This is the layout used to represent a single item in the list. You will be responsible for populating an
     * @param viewHolderClass The class that hold references to all sub-views in an instance modelLayout.
     * @param ref             The Firebase location to watch for data changes. Can also be a slice of a location, using some
     */
    public TimelineFirebaseRecyclerAdapter(Class modelClass, int modelLayout, Class viewHolderClass,
                                           Query ref) {
        super(modelClass, modelLayout, viewHolderClass, ref);
    }

    /**
     * @param modelClass      Firebase will marshall the data at a location into an instance of a class that you provide
     * @param modelLayout     This is the layout used to represent a single item in the list. You will be responsible for populating an
     * @param viewHolderClass The class that hold references to all sub-views in an instance modelLayout.
     * @param ref             The Firebase location to watch for data changes. Can also be a slice of a location, using some
     */
    public TimelineFirebaseRecyclerAdapter(Class modelClass, int modelLayout, Class viewHolderClass,
                                           DatabaseReference ref) {
        super(modelClass, modelLayout, viewHolderClass, ref);
    }


    /**
     * This method should be defined by the derived class to map properties
     * to views
     *
     * @param viewHolder The view holder that corresponds to the view type you're trying to
     *                   populate
     * @param model      The model class for this instance
     * @param position   The position of this view in the list ( can be used to give odd/even rows
     *                   different colors or styles )
     */
    @Override
    protected void populateViewHolder(RecyclerView.ViewHolder viewHolder, Object model,
                                      int position) {

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Header rows get the header layout and all other rows get the single-line layout.
        if (viewType == VIEW_TYPE_HEADER) {
            // create a new view
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dream_list_header_item, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dream_list_text_line_item, parent, false);
        }

        // Both view types share DreamViewHolder, so both layouts must hold the views it looks up.
        return new DreamViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        View itemView = viewHolder.itemView;

        // The existing params are converted to GridSLM params so the section layout manager can
        // read the section fields set below.
        GridSLM.LayoutParams lp
                = GridSLM.LayoutParams.from(itemView.getLayoutParams());

        if (isItemHeader(position)) {
            // Update GridSLM.LayoutParams package visible fields
            lp.headerDisplay = mHeaderDisplay;

            // Inline headers, and non-overlay headers when margins are fixed, span the full width;
            // other headers wrap their content.
            if (lp.isHeaderInline()
                    || (mMarginsFixed && !lp.isHeaderOverlay())) {
                lp.width = GridSLM.LayoutParams.MATCH_PARENT;
            } else {
                lp.width = GridSLM.LayoutParams.WRAP_CONTENT;
            }

            // Auto margins are used only when margins are not fixed; both start and end follow the
            // same flag.
            lp.headerEndMarginIsAuto = !mMarginsFixed;
            lp.headerStartMarginIsAuto = !mMarginsFixed;
        }

        // Every row is placed in the linear section of its day, which starts at that day's header,
        // with a column width of 100.
        int sectionFirstPosition = position;
        while (!isItemHeader(sectionFirstPosition)) {
            sectionFirstPosition--;
        }
        lp.setSlm(LinearSLM.ID);
        lp.setColumnWidth(100);
        lp.setFirstPosition(sectionFirstPosition);
        itemView.setLayoutParams(lp);
    }


    /**
     * Return a boolean indicated if the item at this position if a header or not
     *
     * @param position
     * @return true if the flow layout header is the item at the passed position
     */
    public boolean isItemHeader(int position) {
        // Position 0 is always a header because it has no row before it.
        boolean isHeader = true;

        if (position != 0) {
            if (position > 0) {
                DreamModel previousDreamModel
                        = (DreamModel) getItem(position - 1);
                DreamModel currentDreamModel
                        = (DreamModel) getItem(position);

                Calendar cal1 = Calendar.getInstance();
                Calendar cal2 = Calendar.getInstance();
                cal1.setTime(new Date(previousDreamModel.getDreamDate()));
                cal2.setTime(new Date(currentDreamModel.getDreamDate()));

                // Two dates share a section only when both year and day of year match, in the
                // device's default time zone; for example, Dec 31 and Jan 1 have different years
                // and so start a new section.
                isHeader = !(cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                        cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));

            } else if (position <= 0) {
                // Negative positions are rejected rather than being treated as headers.
                throw new RuntimeException(
                        "Illegal position request. Position should be greater than 0");
            }
        }

        return isHeader;
    }

    @Override
    public int getItemViewType(int position) {
        // Every call reads two items and builds two Calendars, so view type lookup costs more than
        // a plain index check.
        return isItemHeader(position) ? VIEW_TYPE_HEADER : VIEW_TYPE_CONTENT;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    private static class LineItem {

        public int sectionManager;
        public int sectionFirstPosition;
        public boolean isHeader;
        public String text;

        public LineItem(String text, boolean isHeader, int sectionManager,
                        int sectionFirstPosition) {
            this.isHeader = isHeader;
            this.text = text;
            this.sectionManager = sectionManager;
            this.sectionFirstPosition = sectionFirstPosition;
        }
    }
}
