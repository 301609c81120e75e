package com.lm.fucamera.direction;

import android.content.Context;

import com.lm.camerabase.detect.DirectionDetector;

/**
 * Makes the orientation-sensor direction detectors of the camera pipeline. The preview follows
 * the device, so none is fixed to portrait.
 */
public class DirectionDetectorFactory {

    public static DirectionDetector create(Context context) {
        return new DirectionDetector(false, context);
    }
}
