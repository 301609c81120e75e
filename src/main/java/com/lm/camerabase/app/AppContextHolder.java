package com.lm.camerabase.app;

import android.content.Context;

import com.lemon.faceu.common.core.AppEnvironment;

/**
 * What the camera engine needs from the app: the application context (the one AppEnvironment
 * holds) and two engine switches the app sets from its config, the NV21 frame optimisation (on
 * unless the server turns it off) and the compatibility mode for devices that need it.
 */
public class AppContextHolder {

    private static final AppContextHolder INSTANCE = new AppContextHolder();

    public volatile boolean nv21OptEnabled = true;
    public volatile boolean useCompatMode = false;

    private AppContextHolder() {
    }

    public static AppContextHolder getInstance() {
        return INSTANCE;
    }

    public static Context getContext() {
        return AppEnvironment.getInstance().getContext();
    }
}
