package com.lemon.faceu.common.utils;

import android.os.SystemClock;

/**
 * Drops repeated taps: a tap within the given interval of the last one let through is a fast
 * click.
 */
public class ClickThrottle {

    private static long lastClickTime;

    public static synchronized boolean isFastClick(long intervalMs) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < intervalMs) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
