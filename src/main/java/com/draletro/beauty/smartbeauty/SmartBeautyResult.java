/*
 * Immutable holder of the three face levels that recognition produces; SmartBeautyFacade turns the
 * stored copy into BeautyParams.
 */
package com.draletro.beauty.smartbeauty;

public class SmartBeautyResult {
    private int cutFaceLevel;
    private int smallFaceLevel;
    private int bigEyeLevel;


    public SmartBeautyResult(int cutFaceLevel, int smallFaceLevel, int bigEyeLevel) {
        this.cutFaceLevel = cutFaceLevel;
        this.smallFaceLevel = smallFaceLevel;
        this.bigEyeLevel = bigEyeLevel;
    }

    public int getCutFaceLevel() {
        return cutFaceLevel;
    }

    public int getSmallFaceLevel() {
        return smallFaceLevel;
    }

    public int getBigEyeLevel() {
        return bigEyeLevel;
    }

    @Override
    public String toString() {
        // Example output: SmartBeautyResult{cutFaceLevel=3, smallFaceLevel=5, bigEyeLevel=2}, as
        // written by the presenter's success log.
        return "SmartBeautyResult{" +
                "cutFaceLevel=" + cutFaceLevel +
                ", smallFaceLevel=" + smallFaceLevel +
                ", bigEyeLevel=" + bigEyeLevel +
                '}';
    }
}
