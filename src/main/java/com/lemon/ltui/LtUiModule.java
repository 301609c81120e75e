package com.lemon.ltui;

import android.app.Application;

import com.lemon.faceu.sdk.utils.Logger;

/**
 * Entry of the shared UI library (pull-to-refresh, slidable pager): the app hands it its
 * Application and its name once at start.
 */
public class LtUiModule {

    private static final String TAG = "LtUiModule";

    static Application application;
    static String appName;

    public static void init(Application app, String name) {
        application = app;
        appName = name;
        Logger.i(TAG, "ui module ready for %s", name);
    }
}
