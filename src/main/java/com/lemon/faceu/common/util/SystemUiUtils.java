package com.lemon.faceu.common.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Lays a screen out over the whole display: the status and navigation bars are hidden (immersive
 * sticky, so a swipe shows them for a moment), and hidden again whenever the window gets the
 * focus back.
 */
public class SystemUiUtils {

    static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    public static void setup(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS);
        }
    }

    public static void onFocusChanged(Activity activity, boolean hasFocus) {
        if (hasFocus) {
            setup(activity);
        }
    }
}
