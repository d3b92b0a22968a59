/*
 * Holds one star's position, a random size, a random depth and a single Paint whose alpha is
 * re-randomised on every read while flickering is on, so each draw can show a new brightness.
 */
package com.melnerel.somnio.ui.drawables;

import android.graphics.Color;
import android.graphics.Paint;

public class Star {

    int x;
    int y;
    int radius;

    private static final int STAR_RADIUS = 4;
    private double depth;
    private Paint paint;
    public boolean isFlickering = true;
    private int minimumFlickerIntensity;
    private int maximumFlickerIntensity;

    public Star(int x, int y) {
        this.x = x;
        this.y = y;

        // Depth lands between about -1.1 and -0.9; for example, a random 0.5 gives 0.1 - 1.1 =
        // -1.0.
        this.depth = 0.1 - (0.2 * Math.random() + 1);
        // Truncation gives a radius of 0 to 3 only, never STAR_RADIUS itself.
        this.radius = (int) ((STAR_RADIUS * Math.random()));

        paint = new Paint();
        paint.setColor(Color.LTGRAY);
        paint.setStyle(Paint.Style.FILL);

        // The lower bound falls in 100..160 and the upper bound in 195..225, so the upper bound is
        // always the larger one.
        minimumFlickerIntensity = 160 - (int) (61 * Math.random());
        maximumFlickerIntensity = 225 - (int) (31 * Math.random());
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getRadius() {
        return radius;
    }

    public Paint getPaint() {
        if (isFlickering) {

            // Yields min+1 up to max; with min 130 and max 200 it gives 131..200, inside Paint's
            // 0..255 alpha range.
            int flickerAlpha = (int) ((maximumFlickerIntensity - minimumFlickerIntensity) * Math.random() + 1) + minimumFlickerIntensity;

            paint.setAlpha(flickerAlpha);
        }
        return paint;
    }

    public void setIsFlickering(boolean flickering) {
        isFlickering = flickering;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public double getZ() {
        return depth;
    }
}
