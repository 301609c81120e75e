package com.lemon.faceu.common.utils;

/**
 * Screen and clock helpers shared across the app.
 */
public class DisplayUtils {

    /**
     * The device's wall-clock time in milliseconds, as requests report it (HDR-Device-Time).
     */
    public static long getDeviceTime() {
        return System.currentTimeMillis();
    }
}
