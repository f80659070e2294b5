package com.valsalio.didi.main.forgetPwd.miner;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.Surface;
import android.view.WindowManager;

import com.google.android.gms.maps.model.Marker;

/**
 * Turns the current-position marker to the direction the phone points to, from the rotation
 * vector sensor. Without that sensor, or without a marker, nothing turns.
 */
public class SensorEventHelper implements SensorEventListener {

    /**
     * Updates closer together than this are skipped, to keep the map from redrawing constantly.
     */
    private static final long MIN_INTERVAL_MS = 100;

    private final Context mContext;
    private final SensorManager mSensorManager;
    private final Sensor mSensor;
    private Marker mMarker;
    private long lastTime = 0;
    private float mAngle;
    private final float[] rotationMatrix = new float[9];
    private final float[] orientation = new float[3];

    public SensorEventHelper(Context context) {
        mContext = context;
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager == null ? null : mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
    }

    public void registerSensorListener() {
        if (mSensorManager != null && mSensor != null) {
            mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void unRegisterSensorListener() {
        if (mSensorManager != null && mSensor != null) {
            mSensorManager.unregisterListener(this, mSensor);
        }
    }

    /**
     * The marker to turn; null stops turning.
     */
    public void setCurrentMarker(Marker marker) {
        mMarker = marker;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (SystemClock.uptimeMillis() - lastTime < MIN_INTERVAL_MS) {
            return;
        }
        if (event.sensor.getType() != Sensor.TYPE_ROTATION_VECTOR) {
            return;
        }
        SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
        SensorManager.getOrientation(rotationMatrix, orientation);
        float azimuth = (float) Math.toDegrees(orientation[0]);
        // The azimuth is measured for the natural orientation; add the screen's own rotation.
        azimuth = (azimuth + getScreenRotationOnPhone(mContext)) % 360;
        if (azimuth < 0) {
            azimuth += 360;
        }
        if (Math.abs(mAngle - azimuth) < 3.0f) {
            return;
        }
        mAngle = azimuth;
        if (mMarker != null) {
            mMarker.setRotation(mAngle);
        }
        lastTime = SystemClock.uptimeMillis();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Degrees the screen content is turned from the device's natural orientation.
     */
    private static int getScreenRotationOnPhone(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return 0;
        }
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return -90;
            default:
                return 0;
        }
    }
}
