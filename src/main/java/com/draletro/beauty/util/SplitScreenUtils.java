package com.draletro.beauty.util;

import android.app.Activity;
import android.os.Build;

/**
 * Tells whether an activity runs in split-screen (multi-window) mode.
 */
public class SplitScreenUtils {

    public static boolean isInSplitScreen(Activity activity) {
        return activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && activity.isInMultiWindowMode();
    }
}
