package com.melnerel.somnio.ui.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

/**
 * A layout that draws its image (android:src) again and again side by side, scaled to its height,
 * and slides it to the left without end. One run of the repeating animator (android:duration,
 * in milliseconds) moves the images by one image width, so any play time gives a seamless place.
 */
public class RepeatingImageLayout extends FrameLayout {

    private static final long DEFAULT_DURATION = 40000;

    /**
     * The attributes read from the layout; obtainStyledAttributes needs them in ascending order.
     */
    private static final int[] ATTRS = {android.R.attr.src, android.R.attr.duration};

    private final ValueAnimator mAnimator;
    private final Drawable mImage;

    public RepeatingImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        mImage = a.getDrawable(0);
        long duration = a.getInt(1, (int) DEFAULT_DURATION);
        a.recycle();

        // A layout draws nothing of its own unless told to.
        setWillNotDraw(false);

        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(duration);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setRepeatMode(ValueAnimator.RESTART);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                invalidate();
            }
        });
    }

    /**
     * @return The animator that slides the images. Its play time is the images' place, so setting
     * it moves them there.
     */
    public ValueAnimator getAnimator() {
        return mAnimator;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A play time set before this goes on from where it was set.
        if (!mAnimator.isStarted()) {
            mAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the endless animation when the layout is no longer shown.
        mAnimator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        if (mImage == null || height == 0) {
            return;
        }
        int imageHeight = mImage.getIntrinsicHeight();
        int imageWidth = mImage.getIntrinsicWidth();
        // An image with no size of its own is drawn square.
        int tileWidth = imageWidth > 0 && imageHeight > 0
                ? Math.max(1, imageWidth * height / imageHeight) : height;

        // The animator has no value until it is started or given a play time.
        Object value = mAnimator.getAnimatedValue();
        float fraction = value instanceof Float ? (Float) value : 0f;
        int left = -(int) (fraction * tileWidth);
        while (left < getWidth()) {
            mImage.setBounds(left, 0, left + tileWidth, height);
            mImage.draw(canvas);
            left += tileWidth;
        }
    }
}
