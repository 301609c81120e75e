package com.lm.cvlib.common;

/**
 * A point of a detection result, in the pixels of the detected image.
 */
public class TTPoint {
    public float x;
    public float y;
}
