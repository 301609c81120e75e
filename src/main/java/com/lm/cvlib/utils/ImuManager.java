/*
 * Reports which of four motion sensors (accelerometer, gravity, gyroscope, rotation vector) the
 * device has and listens to the ones it has between start and stop. Every query goes through has,
 * which asks the SensorManager for the default sensor of a type.
 */
package com.lm.cvlib.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * The motion sensors SLAM tracking needs. It says which sensors the device has and listens to
 * them while started.
 */
public class ImuManager implements SensorEventListener {

    private final SensorManager sensorManager;
    /** The native detector the readings belong to. */
    private final long detectorHandle;

    public ImuManager(Context context, long detectorHandle) {
        // getSystemService can return null, so has and stop check sensorManager before using it.
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.detectorHandle = detectorHandle;
    }

    public void start() {
        // Sensors the device lacks are skipped by register, so start works on devices with only
        // some of the four.
        register(Sensor.TYPE_ACCELEROMETER);
        register(Sensor.TYPE_GRAVITY);
        register(Sensor.TYPE_GYROSCOPE);
        register(Sensor.TYPE_ROTATION_VECTOR);
    }

    public void stop() {
        if (sensorManager != null) {
            // Unregisters this listener from every sensor in one call, whichever of the four were
            // registered.
            sensorManager.unregisterListener(this);
        }
    }

    public boolean hasAcceleratorSeneor() {
        return has(Sensor.TYPE_ACCELEROMETER);
    }

    public boolean hasGravitySensor() {
        return has(Sensor.TYPE_GRAVITY);
    }

    public boolean hasGyroscopeSensor() {
        return has(Sensor.TYPE_GYROSCOPE);
    }

    public boolean hasRotationVectorSensor() {
        return has(Sensor.TYPE_ROTATION_VECTOR);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private boolean has(int type) {
        // Null sensorManager or no default sensor of the type both mean absent, so a device
        // without the service reports no sensors.
        return sensorManager != null && sensorManager.getDefaultSensor(type) != null;
    }

    private void register(int type) {
        if (has(type)) {
            // SENSOR_DELAY_GAME asks for a faster event rate than the normal or UI delays.
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(type), SensorManager.SENSOR_DELAY_GAME);
        }
    }
}
