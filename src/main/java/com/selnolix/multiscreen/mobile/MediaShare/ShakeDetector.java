/*
 * Turns raw accelerometer readings into shake callbacks. start() registers this object with the
 * sensor service at game rate. Each reading in onSensorChanged is scaled to units of gravity, and
 * its magnitude is compared with the threshold. The registered listener is called for every
 * reading above it, and a null listener means shakes are dropped. stop() both unregisters and
 * releases the lazily made shutter sound, so calling shootSound() after stop() builds a fresh one.
 */
package com.selnolix.multiscreen.mobile.MediaShare;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaActionSound;

/**
 * Watches the accelerometer between start() and stop() and tells the listener when the phone is
 * shaken; shootSound() gives the shutter click that acknowledges it.
 */
public class ShakeDetector implements SensorEventListener {

    // a reading counts as a shake above this many times the earth's gravity
    private static final float SHAKE_THRESHOLD_GRAVITY = 2.0f;

    public interface OnShakeListener {
        void onShake();
    }

    private SensorManager mSensorManager;
    private OnShakeListener mShakeListener;
    private MediaActionSound mSound;

    public ShakeDetector(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void registerOnShakeListener(OnShakeListener listener) {
        mShakeListener = listener;
    }

    public void start() {
        if (mSensorManager != null) {
            Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (sensor != null) {
                // With no accelerometer, start() does nothing and no shake is ever reported.
                mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
            }
        }
    }

    public void stop() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
        if (mSound != null) {
            mSound.release();
            mSound = null;
        }
    }

    public void shootSound() {
        if (mSound == null) {
            mSound = new MediaActionSound();
        }
        mSound.play(MediaActionSound.SHUTTER_CLICK);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
        // A phone at rest reads about 1 g from gravity alone; readings of 19.6, 9.8 and 0 m/s²
        // give about 2.0, 1.0 and 0 g, so sqrt(5) ≈ 2.24 g, which is above 2.0.
        double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
        // There is no debounce, so a shake lasting several readings calls onShake once for each of
        // them.
        if (gForce > SHAKE_THRESHOLD_GRAVITY && mShakeListener != null) {
            mShakeListener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
