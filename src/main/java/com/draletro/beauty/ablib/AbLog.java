/*
 * Sends AB framework debug and info messages to Logger under one tag, AbLib.
 */
package com.draletro.beauty.ablib;

import com.lemon.faceu.sdk.utils.Logger;

/**
 * 日志工具类
 */
class AbLog {

    private static final String TAG = "AbLib";

    static void debug(String msg) {
        Logger.d(TAG, msg);
    }

    static void info(String msg) {
        Logger.i(TAG, msg);
    }
}
