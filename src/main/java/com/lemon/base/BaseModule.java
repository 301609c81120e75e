package com.lemon.base;

import android.app.Application;

import com.lemon.faceu.sdk.utils.Logger;

/**
 * Entry of the shared base library: the app hands it its Application and its name once at start.
 */
public class BaseModule {

    private static final String TAG = "BaseModule";

    static Application application;
    static String appName;

    public static void init(Application app, String name) {
        application = app;
        appName = name;
        Logger.i(TAG, "base module ready for %s", name);
    }
}
