/*
 * Binds a dream's text into a timeline row, using the view held by AbstractTimelineViewHolder, and
 * overrides setFullDate so the date passed in is ignored.
 */
package com.melnerel.somnio.ui.viewholder;

import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.melnerel.somnio.R;

import java.util.Date;

public class DreamViewHolder extends AbstractTimelineViewHolder {

    public DreamViewHolder(View itemView) {
        super(itemView);


    }


    public void setFullDate(Date date) {
        // Make sure full date is not set
    }

    public void setText(String text) {
        TextView field = (TextView) mView.findViewById(R.id.dream_list_item_text);
        field.setText(text);
    }

    /**
     * This overload keeps any formatting spans in the text; both overloads look up
     * dream_list_item_text again on every call rather than caching it.
     */
    public void setText(Spanned spannedText) {
        TextView field = (TextView) mView.findViewById(R.id.dream_list_item_text);
        field.setText(spannedText);
    }

}
