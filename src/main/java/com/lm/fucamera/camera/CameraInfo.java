package com.lm.fucamera.camera;

import android.graphics.Point;

/**
 * A snapshot of the open camera: which one it is and how it is set up, its sizes, and what it
 * supports.
 */
public class CameraInfo {

    public boolean frontCamera;
    /** Degrees the camera image is turned against the display. */
    public int rotation;
    /** The sensor orientation in degrees. */
    public int orientation;
    public boolean opened;
    public boolean ready;
    public boolean previewing;
    public boolean releasing;
    public Point previewSize;
    public Point pictureSize;
    public int zoom;

    public boolean autoMetering;
    public boolean focusLocked;
    public boolean autoWhiteBalanceLocked;
    public boolean faceDetectionEnabled;
    public boolean faceDetectionSupported;
    public boolean smoothingSupported;
    public boolean flashSupported;
    public boolean frontFlashSupported;
    /** Whether high-quality capture may be used. */
    public boolean hqSupported;
}
