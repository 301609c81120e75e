package com.lemon.faceu.common.effect;

import com.lemon.faceu.common.beauty.BeautyParams;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.sdk.utils.Logger;

/**
 * Effect helpers shared by the camera, the filter panel and the reports: the face-deform levels
 * that smart beauty sets (levels 0..100, handed to the engine as percentages 0..1) and the
 * lookup of an effect's name.
 */
public class EffectUtils {

    private static final String TAG = "EffectUtils";

    private static final float LEVEL_MAX = 100f;

    /** The levels smart beauty last set: cut face, small face, big eye. */
    private static volatile int cutFaceLevel;
    private static volatile int smallFaceLevel;
    private static volatile int bigEyeLevel;

    private EffectUtils() {
    }

    /**
     * Deform percentages the camera sends to the engine under the Internal_Deform_* keys.
     */
    public static class DeformConfig {
        public float eye;
        public float face;
        public float chin;
        public float nose;
        public float forehead;
    }

    /**
     * Sets the levels the live effect uses from now on. Cameras pick them up through
     * getDeformConfig when SmartBeautyUpdateEvent arrives.
     */
    public static void setSmartBeautyLevels(int cutFace, int smallFace, int bigEye) {
        cutFaceLevel = cutFace;
        smallFaceLevel = smallFace;
        bigEyeLevel = bigEye;
        Logger.i(TAG, "smart beauty levels: cutFace = %d, smallFace = %d, bigEye = %d",
                cutFace, smallFace, bigEye);
    }

    /**
     * Applies stored smart-beauty params; null (smart beauty off) sets all levels back to 0.
     */
    public static void applyBeautyParams(BeautyParams params) {
        if (params == null) {
            setSmartBeautyLevels(0, 0, 0);
        } else {
            setSmartBeautyLevels(params.getCutFaceLevel(), params.getSmallFaceLevel(),
                    params.getBigEyeLevel());
        }
    }

    /**
     * The deform set for the given deform effect: the eye follows big eye, the face contour
     * follows cut face and the lower face (chin) follows small face; nose and forehead stay as
     * they are (0).
     */
    public static DeformConfig getDeformConfig(long effectId) {
        DeformConfig config = new DeformConfig();
        config.eye = bigEyeLevel / LEVEL_MAX;
        config.face = cutFaceLevel / LEVEL_MAX;
        config.chin = smallFaceLevel / LEVEL_MAX;
        return config;
    }

    /**
     * The name of the stored effect with this id, or null when there is none.
     */
    public static String getEffectName(long effectId) {
        EffectItem item = AppEnvironment.getInstance().getEffects().getEffectItem(effectId);
        return item == null ? null : item.getName();
    }
}
