package com.lm.camerabase.config;

/**
 * Build-time choices of the camera engine, and the beauty choices of one core's captures.
 */
public class CameraConfig {

    /**
     * Drive the camera through Camera2 rather than the old Camera API.
     */
    public static final boolean USE_CAMERA2 = true;

    /**
     * Preview through a SurfaceTexture (true) or as NV21 frames (false); also the shutter and flash
     * flags of a plain preview request.
     */
    public static final boolean DEFAULT_FLAG = false;

    /**
     * Read frames back with glReadPixels even where pixel buffer objects are available.
     */
    public static final boolean DISABLE_PBO_READER = false;

    /**
     * Whether a capture beautifies the detected faces (the acne-spot setting); read by each
     * capture the renderer sets up.
     */
    private volatile boolean acneSpotEnabled;

    public void setAcneSpotEnabled(boolean enabled) {
        acneSpotEnabled = enabled;
    }

    public boolean isAcneSpotEnabled() {
        return acneSpotEnabled;
    }
}
