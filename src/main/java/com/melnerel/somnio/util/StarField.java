/*
 * Draws a field of 100 stars at random positions and shifts them each frame as the device tilts.
 * onLayout records the view size, creates the stars once and registers a gravity listener. Each
 * onDraw calls normaliseGravity, which turns the listener's latest gravity vector into roll and
 * pitch angles in degrees and stores their change since the last frame in dgX and dgY. Stars then
 * move by that change scaled by their depth, and a new frame is requested. The listener is
 * unregistered when the view leaves the window.
 */
package com.melnerel.somnio.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.melnerel.somnio.ui.drawables.Star;
import com.melnerel.somnio.ui.stars.StarSensorEventListener;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class StarField extends View {

  private static final String TAG = "StarField";

  private final int STAR_COUNT = 100;

  private int width;
  private int height;

  private SensorManager sensorManager;
  private Sensor gravitySensor;

  private List<Star> stars = new LinkedList<Star>();
  /**
   * Later layout passes do not add more stars, so positions are spread over the size seen on the
   * first layout only.
   */
  private boolean starsGenerated = false;

  private StarSensorEventListener starSensorEventListener = new StarSensorEventListener();

  /**
   * Roll and pitch in degrees from the previous frame. They start at zero, so the first frame's
   * delta is the whole current angle.
   */
  private double[] lastGravity = new double[]{0, 0};
  /**
   * Per-frame change in degrees, written by normaliseGravity and read by onDraw in the same frame.
   */
  double dgX;
  double dgY;

  public StarField(Context context) {
    super(context);
  }

  public StarField(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public StarField(Context context, AttributeSet attrs, int defStyle) {
    super (context, attrs, defStyle);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    height = getHeight();
    width = getWidth();

    generateStars();

    sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
    gravitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
    // Registration happens on every layout pass; a listener already registered is kept as it is,
    // and onDetachedFromWindow unregisters it.
    sensorManager.registerListener(starSensorEventListener, gravitySensor, SensorManager.SENSOR_DELAY_FASTEST);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (sensorManager != null) {
      sensorManager.unregisterListener(starSensorEventListener);
    }
  }

  private void generateStars() {
    Random randomBoolean = new Random();
    if(!starsGenerated) {
      starsGenerated = true;
      for (int i = 0; i < STAR_COUNT; i++) {
        int posX = (int) (Math.random() * width);
        int posY = (int) (Math.random() * height);
        Star star = new Star(posX, posY);
        star.setIsFlickering(randomBoolean.nextBoolean());
        stars.add(star);
      }
    }
  }

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    normaliseGravity();

    for(Star star : stars) {
      Log.d(TAG, "onDraw: dgX: " + dgX + " dgY: " + dgY);
      if((dgX != 0) || (dgY != 0)) {
        // Deeper stars move further: with a z of 0.5 the factor is 6, so a 2 degree roll change
        // moves the star 12 pixels. Y uses the opposite sign.
        star.setX((int) (star.getX() + (dgX * ((star.getZ() * 10) + 1))));
        star.setY((int) (star.getY() - (dgY * ((star.getZ() * 10) + 1))));
      }
      canvas.drawCircle(star.getX(), star.getY(), star.getRadius(), star.getPaint());
    }

    // Invalidating from inside onDraw schedules the next draw, so the field keeps animating
    // without any other trigger.
    invalidate();
  }

  private void normaliseGravity() {
    double gX = starSensorEventListener.getX();
    double gY = starSensorEventListener.getY();
    double gZ = starSensorEventListener.getZ();

    // normalize the gravity vector if it is non-zero
    double norm = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
    if (norm != 0) {
      gX /= norm;
      gY /= norm;
      gZ /= norm;
    }

    // calculate pitch and roll
    double pitch = 0;
    double roll = 0;
    if (gZ != 0) {
      // Roll is the angle of gravity in the x-z plane. When gZ is exactly 0, roll stays 0.
      roll = Math.atan2(gX, gZ) * 180.0 / Math.PI;
    }

    norm = Math.sqrt(gX * gX + gZ * gZ);
    if (norm != 0) {
      // Pitch is the angle of gravity out of the x-z plane, from -90 to 90 degrees.
      pitch = Math.atan2(gY, norm) * 180.0 / Math.PI;
    }

    dgX = roll - lastGravity[0];
    dgY = pitch - lastGravity[1];
    // when the device points almost straight up or down, the roll changes rapidly and
    // would send the stars off the screen, so dgX is set to 0
    if(Math.abs(gY) > 0.99) {
      dgX = 0;
    }
    // ignore jumps larger than 180 degrees
    if(dgX > 180) {
      dgX = 0;
    }
    if(dgX < -180) {
      dgX = 0;
    }
    if(dgY > 180) {
      dgY = 0;
    }
    if(dgY < -180) {
      dgY = 0;
    }
    // Outside portrait, the screen's x and y axes match the other tilt angle, so the two deltas
    // are swapped.
    if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
      double temp = dgY;
      dgY = dgX;
      dgX = temp;
    }
    // remember this reading for the next frame's delta
    lastGravity[0] = roll;
    lastGravity[1] = pitch;
  }

}
