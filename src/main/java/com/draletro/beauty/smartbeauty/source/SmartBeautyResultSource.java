/*
 * Process-wide store for the smart beauty levels and two flags: whether smart beauty was turned on
 * and whether recognition has finished. Levels are kept in memory and in PrefsStore, and
 * getSmartBeautyResult rebuilds them from PrefsStore when nothing is held in memory, such as in a
 * new process. Callers reach it through the lazily built singleton.
 */
package com.draletro.beauty.smartbeauty.source;

import android.content.Context;

import com.lemon.faceu.common.effect.EffectUtils;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.smartbeauty.SmartBeautyFacade;
import com.draletro.beauty.smartbeauty.SmartBeautyGroup;
import com.draletro.beauty.smartbeauty.SmartBeautyResult;
import com.draletro.beauty.storage.PrefsStore;

public class SmartBeautyResultSource {
    private static final String TAG = "SmartBeautyResultSource";

    private static final String KEY_BIG_EYE = "smart_beauty_big_eye";
    private static final String KEY_SMALL_FACE = "smart_beauty_small_face";
    private static final String KEY_CUT_FACE = "smart_beauty_cut_face";
    private static final String KEY_OPEN_SMART_BEAUTY = "open_smart_beauty";
    private static final String KEY_HAS_RECOGNITION = "has_smart_beauty_recognition";
    private Context context;

    /**
     * volatile together with the double check in getInstance ensures other threads see the
     * instance only after its construction completes.
     */
    private static volatile SmartBeautyResultSource instance;

    private SmartBeautyResult smartBeautyResult;

    private SmartBeautyResultSource() {
        context = AppEnvironment.getInstance().getContext();
    }

    public static SmartBeautyResultSource getInstance() {
        if (instance == null) {
            synchronized (SmartBeautyResultSource.class){
                if (instance == null) {
                    instance = new SmartBeautyResultSource();
                }
            }
        }
        return instance;
    }

    public void openSmartBeauty(SmartBeautyResult smartBeautyResult) {
        // Levels are stored, persisted and applied to the effect only when the config reports
        // group A; in every case recognition is still marked done.
        SmartBeautyGroup config = SmartBeautyFacade.getInstance().getConfig();
        if (config != null && config.isGroupA()) {
            this.smartBeautyResult = smartBeautyResult;
            PrefsStore.getInstance(context).putInt(KEY_BIG_EYE, smartBeautyResult.getBigEyeLevel());
            PrefsStore.getInstance(context).putInt(KEY_SMALL_FACE, smartBeautyResult.getSmallFaceLevel());
            PrefsStore.getInstance(context).putInt(KEY_CUT_FACE, smartBeautyResult.getCutFaceLevel());
            PrefsStore.getInstance(context).putBoolean(KEY_OPEN_SMART_BEAUTY, true);
            EffectUtils.setSmartBeautyLevels(smartBeautyResult.getCutFaceLevel(),
                    smartBeautyResult.getSmallFaceLevel(), smartBeautyResult.getBigEyeLevel());
            Logger.i(TAG, " openSmartBeauty -- smartBeautyResult : " + smartBeautyResult);
        }
        markRecognitionDone();
    }

    public void markRecognitionDone() {
        // Uses the application context from AppEnvironment, the same source the constructor reads
        // for its context.
        PrefsStore.getInstance(AppEnvironment.getInstance().getContext()).putBoolean(KEY_HAS_RECOGNITION, true);
    }

    public SmartBeautyResult getSmartBeautyResult() {
        // Falls back to the persisted levels when none were set in this process; the rebuilt
        // object is cached so later calls skip PrefsStore.
        if (smartBeautyResult == null) {
            int bigEye = PrefsStore.getInstance(context).getInt(KEY_BIG_EYE);
            int smallFace = PrefsStore.getInstance(context).getInt(KEY_SMALL_FACE);
            int cutFace = PrefsStore.getInstance(context).getInt(KEY_CUT_FACE);
            smartBeautyResult = new SmartBeautyResult(cutFace, smallFace, bigEye);
        }
        return smartBeautyResult;
    }

    public boolean isSmartBeautyOpen() {
        return PrefsStore.getInstance(context).getBoolean(KEY_OPEN_SMART_BEAUTY);
    }

    public boolean hasSmartBeautyRecognition() {
        return PrefsStore.getInstance(AppEnvironment.getInstance().getContext()).getBoolean(KEY_HAS_RECOGNITION);
    }
}
