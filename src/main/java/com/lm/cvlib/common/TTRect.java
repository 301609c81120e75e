package com.lm.cvlib.common;

/**
 * A box of a detection result, in the pixels of the detected image.
 */
public class TTRect {
    public int left;
    public int top;
    public int right;
    public int bottom;
}
