/*
 * Persists a one-way switch that turns on the 240 detection flow. The flag is read once from the
 * app config when the class loads, and any stored non-zero value counts as on. markStarted sets it
 * both in memory and in the config, and no code turns it off.
 */
package com.lemon.faceu.plugin.camera.helper;

import com.lemon.faceu.common.core.AppEnvironment;

/**
 * Desc:   240 检测开关，注意这个开关一旦打开就不会再关闭
 */

public class Detect240Config {

    public static final int STATE_OFF = 0;
    public static final int STATE_ON = 1;

    private static final String KEY_START_240_DETECT = "start_240_detect";

    private static boolean started = AppEnvironment.getInstance().getAppConfig().getInt(KEY_START_240_DETECT, STATE_OFF) != STATE_OFF;

    public static boolean isStarted() {
        return started;
    }

    public static void markStarted() {
        started = true;
        AppEnvironment.getInstance().getAppConfig().setInt(KEY_START_240_DETECT, STATE_ON);
    }
}
