package com.lm.camerabase.utils;

import com.lm.camerabase.detect.DetectController;
import com.lm.camerabase.detect.FaceFlags;

/**
 * Turns an effect's detect-flag string, keys joined with "|" (e.g. "face_240_detect|seg_hair"),
 * into the FaceFlags the detectors take, and reads a key back out of a FaceFlags.
 * <p>
 * The keys are the DetectController constants. FaceFlags carries one switch per key in the same
 * order as DetectController declares them: the first 23 keys take the 23 boolean fields in
 * declaration order (seg_sample is makeup, face_attribute is glasses, seg_background is hat, ...).
 * The last five keys (ability_age, ability_attrative, ability_happy_socre, ability_expression,
 * ability_racial) have no field left and are dropped; level is not set by any key, and enabled
 * keeps its default.
 */
public class DetectFlagUtils {

    private static final String TAG = "DetectFlagUtils";
    private static final String SEPARATOR = "\\|";

    /**
     * The keys FaceFlags can carry, in DetectController's order.
     */
    public static final String[] KEYS = {
            DetectController.SEG_SAMPLE,
            DetectController.FACE_ATTRIBUTE,
            DetectController.SEG_BACKGROUND,
            DetectController.SEG_HAIR,
            DetectController.CORNERS,
            DetectController.FACE_240_DETECT,
            DetectController.HAND_PALM,
            DetectController.HAND_GOOD,
            DetectController.HAND_LOVE,
            DetectController.HAND_HOLDUP,
            DetectController.HAND_CONGRATULATE,
            DetectController.HAND_FINGERHEART,
            DetectController.ABILITY_CATFACE,
            DetectController.ABILITY_SKY,
            DetectController.ABILITY_MUG,
            DetectController.ABILITY_SLAM,
            DetectController.ABILITY_HANDPOINT,
            DetectController.ABILITY_HANDPAIRS,
            DetectController.ABILITY_SKELETON,
            DetectController.FACE_IRIS_DETECT,
            DetectController.ABILITY_GENDER,
            DetectController.ABILITY_FACEBEAUTY,
            DetectController.ABILITY_FACEFITTING,
    };

    /**
     * A null or empty string gives a FaceFlags with every switch off. Keys are trimmed; unknown
     * keys are logged and skipped.
     */
    public static FaceFlags parseDetectFlags(String flags) {
        FaceFlags faceFlags = new FaceFlags();
        if (flags == null || flags.isEmpty()) {
            return faceFlags;
        }
        for (String key : flags.split(SEPARATOR)) {
            key = key.trim();
            if (!key.isEmpty() && !set(faceFlags, key, true)) {
                LogUtils.w(TAG, "unsupported detect flag: " + key);
            }
        }
        return faceFlags;
    }

    /**
     * Whether the switch for key is on; false for a key FaceFlags does not carry.
     */
    public static boolean isSet(FaceFlags flags, String key) {
        switch (key) {
            case DetectController.SEG_SAMPLE: return flags.makeup;
            case DetectController.FACE_ATTRIBUTE: return flags.glasses;
            case DetectController.SEG_BACKGROUND: return flags.hat;
            case DetectController.SEG_HAIR: return flags.dark;
            case DetectController.CORNERS: return flags.tilted;
            case DetectController.FACE_240_DETECT: return flags.eyesOpen;
            case DetectController.HAND_PALM: return flags.bright;
            case DetectController.HAND_GOOD: return flags.profile;
            case DetectController.HAND_LOVE: return flags.occluded;
            case DetectController.HAND_HOLDUP: return flags.blurry;
            case DetectController.HAND_CONGRATULATE: return flags.smiling;
            case DetectController.HAND_FINGERHEART: return flags.beard;
            case DetectController.ABILITY_CATFACE: return flags.mustache;
            case DetectController.ABILITY_SKY: return flags.frontal;
            case DetectController.ABILITY_MUG: return flags.masked;
            case DetectController.ABILITY_SLAM: return flags.moving;
            case DetectController.ABILITY_HANDPOINT: return flags.distorted;
            case DetectController.ABILITY_HANDPAIRS: return flags.headTurned;
            case DetectController.ABILITY_SKELETON: return flags.sunglasses;
            case DetectController.FACE_IRIS_DETECT: return flags.lipsParted;
            case DetectController.ABILITY_GENDER: return flags.bald;
            case DetectController.ABILITY_FACEBEAUTY: return flags.redEye;
            case DetectController.ABILITY_FACEFITTING: return flags.wrinkled;
            default: return false;
        }
    }

    /**
     * Returns false when FaceFlags has no switch for key.
     */
    private static boolean set(FaceFlags flags, String key, boolean on) {
        switch (key) {
            case DetectController.SEG_SAMPLE: flags.makeup = on; return true;
            case DetectController.FACE_ATTRIBUTE: flags.glasses = on; return true;
            case DetectController.SEG_BACKGROUND: flags.hat = on; return true;
            case DetectController.SEG_HAIR: flags.dark = on; return true;
            case DetectController.CORNERS: flags.tilted = on; return true;
            case DetectController.FACE_240_DETECT: flags.eyesOpen = on; return true;
            case DetectController.HAND_PALM: flags.bright = on; return true;
            case DetectController.HAND_GOOD: flags.profile = on; return true;
            case DetectController.HAND_LOVE: flags.occluded = on; return true;
            case DetectController.HAND_HOLDUP: flags.blurry = on; return true;
            case DetectController.HAND_CONGRATULATE: flags.smiling = on; return true;
            case DetectController.HAND_FINGERHEART: flags.beard = on; return true;
            case DetectController.ABILITY_CATFACE: flags.mustache = on; return true;
            case DetectController.ABILITY_SKY: flags.frontal = on; return true;
            case DetectController.ABILITY_MUG: flags.masked = on; return true;
            case DetectController.ABILITY_SLAM: flags.moving = on; return true;
            case DetectController.ABILITY_HANDPOINT: flags.distorted = on; return true;
            case DetectController.ABILITY_HANDPAIRS: flags.headTurned = on; return true;
            case DetectController.ABILITY_SKELETON: flags.sunglasses = on; return true;
            case DetectController.FACE_IRIS_DETECT: flags.lipsParted = on; return true;
            case DetectController.ABILITY_GENDER: flags.bald = on; return true;
            case DetectController.ABILITY_FACEBEAUTY: flags.redEye = on; return true;
            case DetectController.ABILITY_FACEFITTING: flags.wrinkled = on; return true;
            default: return false;
        }
    }
}
