/*
 * Shake detector. The owner builds it with a listener, calls registerShake to start accelerometer
 * updates and unRegisterShake to stop them. Each reading is reduced to a g-force, and at most one
 * shake is reported per interval. With no Handler given to registerListener, events arrive on the
 * main thread.
 */
package com.mellevia.sdk.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Shake detector on the accelerometer.
 */
public class ShakeEvent implements SensorEventListener {

    public interface OnShakeListener {
        void onShake();

        void onUnsuppot();
    }

    /** Total acceleration, in g, that counts as a shake. */
    private static final float SHAKE_THRESHOLD_G = 2.5f;
    /** One shake gesture is several readings over the threshold; report it once. */
    private static final long SHAKE_INTERVAL_MS = 1000;

    private SensorManager sensorManager;
    private OnShakeListener listener;
    /**
     * Time of the last reported shake. It starts at 0, so the first reading over the threshold is
     * always reported.
     */
    private long lastShakeTime;

    public ShakeEvent(Context context, OnShakeListener listener) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.listener = listener;
    }

    /**
     * Starts listening. Without an accelerometer the listener's onUnsuppot is called instead.
     */
    public void registerShake() {
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor == null) {
            listener.onUnsuppot();
            return;
        }
        // SENSOR_DELAY_UI gives enough samples to catch a shake without the rate of
        // SENSOR_DELAY_GAME.
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    public void unRegisterShake() {
        // The manager keeps a reference to this object and keeps delivering events until this is
        // called.
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Dividing by standard gravity turns m/s² into g, so a device at rest reads about 1 g
        // whatever its orientation.
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
        // Readings of 20, 15 and 9.8 m/s² give about 2.04, 1.53 and 1.0 g, for a total of about
        // 2.74 g, which is over the 2.5 threshold.
        double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
        if (gForce > SHAKE_THRESHOLD_G) {
            long now = System.currentTimeMillis();
            // The comparison is strictly greater, so a second reading exactly 1000 ms later is
            // still dropped.
            if (now - lastShakeTime > SHAKE_INTERVAL_MS) {
                lastShakeTime = now;
                listener.onShake();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
