/*
 * Holds one tag row and writes a tag's title and dream count into its two text views, which each
 * setter looks up again on every call.
 */
package com.melnerel.somnio.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melnerel.somnio.R;

/***
 * A custom View Holder for the tag list layout.
 *
 */
public class TagViewHolder extends RecyclerView.ViewHolder {
    /**
     * Keeps the row view so the setters can find their text fields inside it.
     */
    View mView;

    public TagViewHolder(View itemView) {
        super(itemView);
        mView = itemView;
    }

    public void setTagTitle(String text) {
        TextView field = (TextView) mView.findViewById(R.id.tag_title_text);
        field.setText(text);
    }

    /**
     * Takes the count already as text, so callers convert numbers first, as TagNormalFragment does
     * with String.valueOf.
     */
    public void setDreamCount(String text) {
        TextView field = (TextView) mView.findViewById(R.id.tag_dream_count_text);
        field.setText(text);
    }
}
