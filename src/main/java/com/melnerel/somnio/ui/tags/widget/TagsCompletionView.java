/*
 * Provides a tag input that turns tags into chips, built on TokenCompleteTextView with TagModel
 * tokens. The constructor reads a display-mode flag and two chip colors from XML attributes and
 * turns off keyboard suggestions. In display mode it also stops editing and collapsing.
 * getViewForObject draws each tag as a chip using those colors, and defaultObject turns raw typed
 * text into a new TagModel.
 */
package com.melnerel.somnio.ui.tags.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnerel.somnio.R;
import com.melnerel.somnio.models.domain.TagModel;
import com.tokenautocomplete.TokenCompleteTextView;

public class TagsCompletionView extends TokenCompleteTextView<TagModel> {

    /**
     * All three are final and set once inside the constructor's try block, before the attributes
     * are recycled.
     */
    private final boolean displayMode;
    private final int chipTextColor;
    private final int chipBackgroundColor;

    public TagsCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Get xml attributes
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TagsCompletionView, 0, 0);

        // Set special flags
        setInputType(getInputType() + EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        // Customise the component
        try {
            // Without the attribute the view stays editable, and chip colors fall back to
            // colorPrimary for text and colorAccent for background.
            displayMode = attributes.getBoolean(R.styleable.TagsCompletionView_displayMode, false);
            chipTextColor = attributes.getColor(R.styleable.TagsCompletionView_chipTextColor, getResources().getColor(R.color.colorPrimary));
            chipBackgroundColor = attributes.getColor(R.styleable.TagsCompletionView_chipBackgroundColor, getResources().getColor(R.color.colorAccent));

            // Display mode shows tags read-only and keeps every chip visible instead of collapsing
            // the list.
            if(displayMode) {
                // Don't allow the view to be edited
                setEnabled(false);

                // Don't allow the view to be collapsed
                allowCollapse(false);
            }

        } finally {
            // We must recycle any attribute typed arrays when finished with them
            attributes.recycle();
        }

        // Override the raw input type
        super.setRawInputType(EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }


    @Override
    protected View getViewForObject(TagModel tagModel) {
        LayoutInflater l = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The parent supplies layout parameters only; attachToRoot is false, so the library places
        // the returned chip itself.
        LinearLayout view = (LinearLayout)l.inflate(R.layout.tag_token_view, (ViewGroup) getParent(), false);
        TextView nameTextView = (TextView) view.findViewById(R.id.name);

        // The chip shows the tag's name, the same text defaultObject wraps into a new tag.
        nameTextView.setText(tagModel.getName());
        nameTextView.setTextColor(chipTextColor);

        View textContainer = view.findViewById(R.id.tag_text_container);
        Drawable background = textContainer.getBackground();
        // MULTIPLY tints the container's existing background with the chip color instead of
        // replacing it.
        background.setColorFilter(chipBackgroundColor, PorterDuff.Mode.MULTIPLY);


        // Tapping a chip only writes a log line.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("TokenAutoComplete", "onClick: Called");
            }
        });

        return view;
    }

    /**
     * Used when the typed text matches no chosen suggestion, so any free text becomes a new tag
     * with that text as its name.
     */
    @Override
    protected TagModel defaultObject(String completionText) {

        return new TagModel(completionText);

    }

}
