package com.lm.cvlib.common;

/**
 * The fine contours of a detected face: brows, eyes and lips.
 */
public class TTFaceInfoExtra {
    public TTPoint[] eyebrowLeft;
    public TTPoint[] eyebrowRight;
    public TTPoint[] eyeLeft;
    public TTPoint[] eyeRight;
    public TTPoint[] lips;
}
