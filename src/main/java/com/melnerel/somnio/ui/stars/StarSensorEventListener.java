/*
 * Keeps a running, smoothed estimate of gravity from the sensor events it receives, and callers
 * read that estimate back one axis at a time through the getters.
 */
package com.melnerel.somnio.ui.stars;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class StarSensorEventListener implements SensorEventListener {

    /**
     * Starts at zero, so the getters report values near zero until enough events have been blended
     * in.
     */
    double[] gravityVector = {0.0, 0.0, 0.0};


    @Override
    public void onSensorChanged(SensorEvent event) {
        // Low-pass filter the readings to isolate gravity

        double x = event.values[0];
        double y = event.values[1];
        double z = event.values[2];

        double alpha = 0.9;

        // Each axis moves 10% of the way toward the new reading: from 0.0, a steady 9.8 gives 0.98
        // after one event and 1.862 after two.
        gravityVector[0] =  alpha * gravityVector[0] + (1 - alpha) * x;
        gravityVector[1] =  alpha * gravityVector[1] + (1 - alpha) * y;
        gravityVector[2] =  alpha * gravityVector[2] + (1 - alpha) * z;



    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public double getX() {
        return gravityVector[0];
    }

    public double getY() {
        return gravityVector[1];
    }

    public double getZ() {
        return gravityVector[2];
    }
}
