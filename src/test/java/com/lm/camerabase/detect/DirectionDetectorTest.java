/*
 * Feeds angles straight into the detector's orientationListener and reads getDirection back, so no
 * sensor is needed. The calibration offset in FilterCompat is static and shared, so it is set back
 * to 0 after each test. The cases are the four quarter angles, -1 for no reading, a 30-degree
 * offset, and a detector built with true as its first argument.
 */
package com.lm.camerabase.detect;

import static org.junit.Assert.assertEquals;

import com.draletro.beauty.AppTestRunner;
import com.lemon.faceu.openglfilter.common.FilterCompat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * J23: the orientation sensor's angles become one of four directions.
 */
@RunWith(AppTestRunner.class)
public class DirectionDetectorTest {

    @After
    public void resetCalibration() {
        FilterCompat.setTwelveDegree(0);
    }

    /**
     * The listener is called directly and at once, so the direction can be read right after; the
     * second and third tests never call start.
     */
    private int directionFor(DirectionDetector detector, int degree) {
        detector.orientationListener.onOrientationChanged(degree);
        return detector.getDirection();
    }

    @Test
    public void sensorAnglesMapToDirections() {
        DirectionDetector detector = new DirectionDetector(false, RuntimeEnvironment.getApplication());
        detector.start();

        // The four readings map as 10 to 1, 90 to 0, 180 to 3 and 270 to 2.
        assertEquals(1, directionFor(detector, 10));
        assertEquals(0, directionFor(detector, 90));
        assertEquals(3, directionFor(detector, 180));
        assertEquals(2, directionFor(detector, 270));
        // no usable angle (device flat) counts as upright
        assertEquals(1, directionFor(detector, -1));
        detector.stop();
    }

    @Test
    public void savedCalibrationOffsetShiftsTheAngle() {
        DirectionDetector detector = new DirectionDetector(false, RuntimeEnvironment.getApplication());
        assertEquals(0, directionFor(detector, 60));

        // the angle the user saved on the camera screen is taken off every reading
        FilterCompat.setTwelveDegree(30);
        // With the offset at 30, the same reading of 60 moves from direction 0 to direction 1, and
        // the detector keeps 330 as its last degree.
        assertEquals(1, directionFor(detector, 60));
        assertEquals(330, detector.getLastDegree());
    }

    @Test
    public void fixedPreviewStaysUpright() {
        // With true as first argument, 90 gives 1 where the other detectors give 0.
        DirectionDetector detector = new DirectionDetector(true, RuntimeEnvironment.getApplication());
        assertEquals(1, directionFor(detector, 90));
    }
}
