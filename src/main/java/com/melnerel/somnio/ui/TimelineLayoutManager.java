package com.melnerel.somnio.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * A vertical {@link LinearLayoutManager} whose scrolling towards the top of the list can be
 * switched off, so that the timeline's calendar bar takes the gesture instead.
 */
public class TimelineLayoutManager extends LinearLayoutManager {

    /**
     * Starts true, matching the collapsed bar that the timeline starts with.
     */
    private boolean upVerticalScrollEnabled = true;

    public TimelineLayoutManager(Context context) {
        super(context);
    }

    /**
     * @param enabled false to refuse every scroll towards the top of the list until set true again.
     */
    public void setUpVerticalScrollEnabled(boolean enabled) {
        upVerticalScrollEnabled = enabled;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // A negative dy moves the content towards the top of the list.
        if (dy < 0 && !upVerticalScrollEnabled) {
            return 0;
        }
        return super.scrollVerticallyBy(dy, recycler, state);
    }
}
