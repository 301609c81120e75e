package com.lm.fucamera.direction;

import android.content.Context;

import com.lm.camerabase.detect.DirectionDetector;

/**
 * Makes the orientation-sensor direction detectors of the camera pipeline. The preview follows
 * the device, so none is fixed to portrait, unless the orientation lock is on: then every
 * detector made here reports upright portrait (1), as a fixed detector does.
 */
public class DirectionDetectorFactory {

    /**
     * Shared by all pipeline detectors; set through CameraController.setOrientationLock.
     */
    private static volatile boolean orientationLocked;

    public static DirectionDetector create(Context context) {
        return new LockableDirectionDetector(context);
    }

    public static void setOrientationLocked(boolean locked) {
        orientationLocked = locked;
    }

    /**
     * A sensor-following detector that reports upright portrait while the orientation lock is on.
     */
    static class LockableDirectionDetector extends DirectionDetector {

        LockableDirectionDetector(Context context) {
            super(false, context);
        }

        @Override
        public int getDirection() {
            return orientationLocked ? 1 : super.getDirection();
        }

        @Override
        public int getStableDirection() {
            return orientationLocked ? 1 : super.getStableDirection();
        }
    }
}
