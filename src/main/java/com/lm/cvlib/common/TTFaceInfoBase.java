package com.lm.cvlib.common;

/**
 * One detected face: its 106 landmarks, tracking id, head pose, eye distance, box and action bits.
 */
public class TTFaceInfoBase {
    public TTPoint[] points_array;
    public int ID;
    public float yaw;
    public float pitch;
    public float roll;
    public float eye_dist;
    public TTRect rect;
    /** Action bits (blink, open mouth, ...) in the detector's flag layout. */
    public int action;

    public int getSensetimeDefAction() {
        return action;
    }
}
