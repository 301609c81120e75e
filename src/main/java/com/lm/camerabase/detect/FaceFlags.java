/*
 * A set of boolean face traits plus an integer level and an enabled switch. copy() returns a new
 * instance with all 25 fields copied one by one.
 */
package com.lm.camerabase.detect;

/**
 * 人脸属性标记
 **/
public class FaceFlags {
    public boolean makeup;
    public boolean glasses;
    public boolean hat;
    public boolean dark;
    public boolean tilted;
    public boolean eyesOpen;
    public boolean bright;
    public boolean profile;
    public boolean occluded;
    public boolean blurry;
    public boolean smiling;
    public boolean beard;
    public boolean mustache;
    public boolean frontal;
    public boolean masked;
    public boolean moving;
    public boolean distorted;
    public boolean headTurned;
    public int level;
    public boolean sunglasses;
    public boolean lipsParted;
    public boolean bald;
    public boolean redEye;
    public boolean wrinkled;
    /**
     * The only field with a non-default starting value. Every other flag starts false and level
     * starts at 0.
     */
    public boolean enabled = true;

    /**
     * Each field is listed by hand, so a new field stays at its default in copies unless it is
     * added here. All fields are primitives, so the copy shares no state with the source.
     */
    public FaceFlags copy() {
        FaceFlags info = new FaceFlags();
        info.level = level;
        info.enabled = enabled;
        info.makeup = makeup;
        info.glasses = glasses;
        info.hat = hat;
        info.dark = dark;
        info.tilted = tilted;
        info.eyesOpen = eyesOpen;
        info.bright = bright;
        info.profile = profile;
        info.occluded = occluded;
        info.blurry = blurry;
        info.smiling = smiling;
        info.beard = beard;
        info.mustache = mustache;
        info.frontal = frontal;
        info.masked = masked;
        info.moving = moving;
        info.distorted = distorted;
        info.headTurned = headTurned;
        info.sunglasses = sunglasses;
        info.lipsParted = lipsParted;
        info.bald = bald;
        info.redEye = redEye;
        info.wrinkled = wrinkled;
        return info;
    }


}
