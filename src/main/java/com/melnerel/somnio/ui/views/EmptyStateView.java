package com.melnerel.somnio.ui.views;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melnerel.somnio.R;

/**
 * An image above a line of words, shown where a list has nothing to show yet.
 */
public class EmptyStateView extends LinearLayout {

    private final ImageView image;

    public EmptyStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.view_empty_state, this, true);
        image = (ImageView) findViewById(R.id.empty_state_image);
    }

    public void showEmptyState() {
        setVisibility(View.VISIBLE);
    }

    public void hideEmptyState() {
        setVisibility(View.GONE);
    }

    /**
     * Starts the image's animation; an image without one is left as it is.
     */
    public void animateImage() {
        Drawable drawable = image.getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }
}
