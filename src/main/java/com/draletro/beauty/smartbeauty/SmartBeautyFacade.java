/*
 * Single entry point that other code uses to query and launch smart beauty. It reads from the
 * shared SmartBeautyResultSource whether recognition exists and whether it is turned on. It turns
 * the stored result into BeautyParams and opens the guide activity. getConfig supplies the group
 * that the reporter attaches to status events.
 */
package com.draletro.beauty.smartbeauty;

import android.app.Activity;
import android.content.Intent;

import com.lemon.faceu.common.beauty.BeautyParams;
import com.lemon.faceu.common.beauty.BeautyParamsImpl;
import com.draletro.beauty.smartbeauty.source.SmartBeautyResultSource;

public class SmartBeautyFacade {

    private static final String TAG = "SmartBeautyFacade";

    private static volatile SmartBeautyFacade instance;
    private SmartBeautyGroup config;

    private SmartBeautyFacade() {
    }

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built instance, and the second check inside the lock stops two threads from each creating
     * one.
     */
    public static SmartBeautyFacade getInstance() {
        if (instance == null) {
            synchronized (SmartBeautyFacade.class) {
                if (instance == null) {
                    instance = new SmartBeautyFacade();
                }
            }
        }
        return instance;
    }

    public boolean isSmartBeautyDisabled() {
        return !SmartBeautyResultSource.getInstance().hasSmartBeautyRecognition();
    }

    public void startGuide(Activity activity) {
        activity.startActivity(new Intent(activity, SmartBeautyGuideActivity.class));
    }

    public boolean isEnabled() {
        return SmartBeautyResultSource.getInstance().isSmartBeautyOpen();
    }

    private volatile boolean ready;

    public static final int DEFAULT_VALUE = 10;

    SmartBeautyResult getDefaultResult() {
        return SmartBeautyResultSource.getInstance().getSmartBeautyResult();
    }


    public BeautyParams getBeautyParams() {
        // Returns null when smart beauty is off, so callers must check before use. Otherwise the
        // three levels of the stored result are copied into a BeautyParamsImpl in cut-face,
        // small-face, big-eye order.
        if (!isEnabled()) return null;
        SmartBeautyResult result = getDefaultResult();
        return new BeautyParamsImpl(result.getCutFaceLevel(), result.getSmallFaceLevel(), result.getBigEyeLevel());
    }

    public SmartBeautyGroup getConfig() {
        return config;
    }

    public SmartBeautyGroup getFallbackConfig() {
        return null;
    }
}
