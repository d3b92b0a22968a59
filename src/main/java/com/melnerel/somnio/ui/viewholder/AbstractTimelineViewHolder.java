package com.melnerel.somnio.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.Date;

/**
 * Base of the content rows of a timeline adapter. The adapter hands each row the full date of its
 * model before it is populated; each row type decides whether and where to show it.
 */
public abstract class AbstractTimelineViewHolder extends RecyclerView.ViewHolder {

    /**
     * The row's root view, in which the subclasses look up their fields.
     */
    public View mView;

    public AbstractTimelineViewHolder(View itemView) {
        super(itemView);
        mView = itemView;
    }

    /**
     * Called by the adapter with the date of the row's model before the row is populated.
     */
    public abstract void setFullDate(Date date);
}
