/*
 * Launch-timing log hooks whose start, step and end methods take a tag but do nothing, so calls to
 * them have no effect and the timestamp map stays empty.
 */
package com.lemon.faceu.common.timing;

import java.util.HashMap;

public class LaunchLog {
    private static final String SEPARATOR = "======";
    private static final String TAG = "LaunchTimeLog";
    private static final HashMap<String, Long> timestamps = new HashMap<>(12);

    public static void logStart(String tag) {
    }

    public static void logStep(String tag) {
    }

    public static void logEnd(String tag) {
    }
}
