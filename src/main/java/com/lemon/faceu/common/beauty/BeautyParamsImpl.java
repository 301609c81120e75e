/*
 * Stores the three levels once in the constructor, in cut-face, small-face, big-eye order, and
 * returns each unchanged through its BeautyParams getter; the final fields keep an instance from
 * changing afterwards.
 */
package com.lemon.faceu.common.beauty;

/**
 * A fixed set of face-shaping levels.
 */
public class BeautyParamsImpl implements BeautyParams {

    private final int cutFaceLevel;
    private final int smallFaceLevel;
    private final int bigEyeLevel;

    public BeautyParamsImpl(int cutFaceLevel, int smallFaceLevel, int bigEyeLevel) {
        this.cutFaceLevel = cutFaceLevel;
        this.smallFaceLevel = smallFaceLevel;
        this.bigEyeLevel = bigEyeLevel;
    }

    @Override
    public int getCutFaceLevel() {
        return cutFaceLevel;
    }

    @Override
    public int getSmallFaceLevel() {
        return smallFaceLevel;
    }

    @Override
    public int getBigEyeLevel() {
        return bigEyeLevel;
    }
}
