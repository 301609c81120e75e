package com.lemon.faceu.common.effect;

import com.lemon.faceu.common.beauty.BeautyParams;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Effect helpers shared by the camera, the filter panel and the reports: the face-deform levels
 * that smart beauty sets (levels 0..100, handed to the engine as percentages 0..1) and the
 * lookup of an effect's name.
 */
public class EffectUtils {

    private static final String TAG = "EffectUtils";

    /** Items kept in memory by id, so their names are known before they are stored. */
    private static final Map<Long, EffectItem> cachedItems = new ConcurrentHashMap<>();

    /** The levels smart beauty last set: cut face, small face, big eye. */
    private static volatile int cutFaceLevel;
    private static volatile int smallFaceLevel;
    private static volatile int bigEyeLevel;

    private EffectUtils() {
    }

    /**
     * Deform levels (0..100) the camera sends to the engine under the Internal_Deform_* and
     * Internal_ImproveLooks_* keys; the engine controller turns them into percentages.
     */
    public static class DeformConfig {
        public float eye;
        public float face;
        public float chin;
        public float nose;
        public float forehead;
        public float cutFace;
        public float smallFace;
        public float movNose;
        public float zoomMouth;
        public float cornerEye;
        public float mouthCorner;
        public float zoomCheekbone;
        public float zoomJawbone;
        public float movMouth;
        public float brightenEye;
        public float brightenTeeth;
        public float removePouch;
        public float removeNasolabialFolds;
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
     * The deform set for the given deform effect: the eye follows big eye, cut face and small
     * face follow their own levels; every other part stays as it is (0).
     */
    public static DeformConfig getDeformConfig(long effectId) {
        DeformConfig config = new DeformConfig();
        config.eye = bigEyeLevel;
        config.cutFace = cutFaceLevel;
        config.smallFace = smallFaceLevel;
        return config;
    }

    /**
     * The name of the stored effect with this id, or null when there is none.
     */
    public static String getEffectName(long effectId) {
        EffectItem item = AppEnvironment.getInstance().getEffects().getEffectItem(effectId);
        if (item == null) {
            item = cachedItems.get(effectId);
        }
        return item == null ? null : item.getName();
    }

    /**
     * Keeps these items in memory (the filter package's first group), so getEffectName knows
     * them even before they are stored.
     */
    public static void cacheItems(List<EffectItem> items) {
        for (EffectItem item : items) {
            cachedItems.put(item.getEffectId(), item);
        }
    }

    /**
     * Key under which a style keeps its level: the radio's prefix ("Sytle_Makeup" or
     * "Sytle_Filter") and the style id.
     */
    public static class StyleKey {
    }

    /**
     * Deform entries whose level runs both ways from a middle rest point (chin, forehead, nose
     * position, mouth size), the ones that rest at 50.
     */
    public static boolean isTwoWayMode(int effectId) {
        return effectId >= 90006 && effectId <= 90009;
    }

    /**
     * The level an entry rests at: the middle for a two-way entry, else 0.
     */
    public static int getDefaultLevel(int effectId) {
        return isTwoWayMode(effectId) ? 50 : 0;
    }
}
