package com.lm.camerabase.common;

/**
 * The rotation a frame is drawn with, in quarter turns.
 */
public enum FrameData {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270;

    /**
     * The value for an angle in degrees; angles that are not a multiple of 90 give NORMAL.
     */
    public static FrameData fromRotation(int degrees) {
        switch ((degrees % 360 + 360) % 360) {
            case 90:
                return ROTATION_90;
            case 180:
                return ROTATION_180;
            case 270:
                return ROTATION_270;
            default:
                return NORMAL;
        }
    }
}
