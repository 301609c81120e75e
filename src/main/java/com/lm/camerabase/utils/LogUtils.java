package com.lm.camerabase.utils;

import com.lemon.faceu.sdk.utils.Logger;

/**
 * The camera engine's log front: a tag, a message that may carry String.format arguments, and an
 * optional throwable. Lines go out through the app's Logger.
 */
public class LogUtils {

    public static void d(String tag, String msg, Object... args) {
        Logger.d(tag, msg, args);
    }

    public static void i(String tag, String msg, Object... args) {
        Logger.i(tag, msg, args);
    }

    public static void w(String tag, String msg, Object... args) {
        Logger.w(tag, msg, args);
    }

    public static void e(String tag, String msg, Object... args) {
        Logger.e(tag, msg, args);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Logger.e(tag, msg, tr);
    }
}
