package com.lemon.faceu.plugin.camera.render;

import com.lm.fucamera.buffer.DefaultCameraParameters;

/**
 * What a camera screen asks the camera for when it opens it: which camera (front or back), the
 * preview size (portrait width x height; the camera picks its nearest size), the screen
 * orientation, and whether the experimental camera path and the mirrored preview are on. The
 * size and frame-rate choice is DefaultCameraParameters'.
 */
public class CameraRequest extends DefaultCameraParameters {

    private static final int PREVIEW_FPS = 30;

    private final int orientation;
    private boolean experimentEnabled;
    private boolean mirrorEnabled;

    public CameraRequest(boolean frontCamera, int width, int height, int orientation,
                         boolean experimentEnabled, boolean mirrorEnabled) {
        // DefaultCameraParameters reads its first flag as the facing the camera opens with.
        super(frontCamera, width, height, PREVIEW_FPS, false);
        this.orientation = orientation;
        this.experimentEnabled = experimentEnabled;
        this.mirrorEnabled = mirrorEnabled;
    }

    /**
     * Takes the flags that may change between opens, e.g. when the preview size setting changes.
     */
    public void updateConfig(boolean experimentEnabled, boolean mirrorEnabled) {
        this.experimentEnabled = experimentEnabled;
        this.mirrorEnabled = mirrorEnabled;
    }
}
