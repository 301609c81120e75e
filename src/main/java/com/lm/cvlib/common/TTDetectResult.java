package com.lm.cvlib.common;

/**
 * What one detect call found, filled in by the native detector: faces with their fine contours,
 * hands, the portrait background mask, and handles of native results freed by CvlibManager.
 */
public class TTDetectResult {

    /** Size of the background mask the portrait-matting model outputs. */
    public static final int BgMask_W = 128;
    public static final int BgMsk_H = 224;

    public int resultCode;
    public int faceCount;
    public int faceExtraCount;
    public int faceAttributeCount;
    public int handCount;
    public TTFaceInfoBase[] faceInfoBases;
    public TTFaceInfoExtra[] faceInfoExtras;
    public TTHand[] hands;
    public boolean hasCvBgMask;
    public byte[] cvBagMask;
    public long cvResultHandle;
    public long cvFaceFittingResultHandle;
}
