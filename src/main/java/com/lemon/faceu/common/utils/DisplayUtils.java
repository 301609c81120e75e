package com.lemon.faceu.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.SystemClock;

/**
 * Screen and clock helpers shared across the app.
 */
public class DisplayUtils {

    /**
     * The device's wall-clock time in milliseconds, as requests report it (HDR-Device-Time).
     */
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * dp in pixels of the device's screen.
     */
    public static int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * A monotonic clock in milliseconds, for measuring how long something has been shown.
     */
    public static long currentTick() {
        return SystemClock.elapsedRealtime();
    }
}
