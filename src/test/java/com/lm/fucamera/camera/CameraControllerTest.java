/*
 * Builds a DirectionDetector through DirectionDetectorFactory on a Robolectric accelerometer and
 * turns it to direction 0 with one sensor event. CameraController.setOrientationLock then forces
 * both direction and stable direction to 1 while locked, and unlocking brings back the sensor's 0.
 * The lock is a static setting on the factory, so the After method clears it for other tests.
 */
package com.lm.fucamera.camera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import com.draletro.beauty.AppTestRunner;
import com.lm.camerabase.detect.DirectionDetector;
import com.lm.fucamera.direction.DirectionDetectorFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * The orientation lock holds the camera pipeline's direction at upright portrait.
 */
@RunWith(AppTestRunner.class)
public class CameraControllerTest {

    @After
    public void unlock() {
        DirectionDetectorFactory.setOrientationLocked(false);
    }

    @Test
    public void orientationLockHoldsThePipelineUpright() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is added to the shadow manager before the detector is made and
        // started, so the detector has a sensor to listen to.
        sensors.addSensor(accelerometer);
        DirectionDetector detector = DirectionDetectorFactory.create(context);
        detector.start();

        // gravity along the phone's x axis: the phone is held on its side
        SensorEvent event = SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{-9.8f, 0f, 0f}).build();
        // The shadow manager delivers the event to registered listeners at once, so the direction
        // can be read on the next line.
        sensors.sendSensorEventToListeners(event);
        assertEquals(0, detector.getDirection());

        // A controller built with null is enough: locking it changes the detector made earlier, so
        // the lock reaches the detector through shared state.
        CameraController controller = new CameraController(null);
        controller.setOrientationLock(true);
        assertEquals(1, detector.getDirection());
        assertEquals(1, detector.getStableDirection());

        controller.setOrientationLock(false);
        // Unlocking brings back 0 with no new sensor event, so the last reading was kept while the
        // lock held direction at 1.
        assertEquals(0, detector.getDirection());
        detector.stop();
    }
}
