/*
 * Hands tagged messages to android.util.Log at five levels, passing them through String.format
 * only when arguments are given, so a message with no arguments may hold a stray % safely.
 */
package com.lemon.faceu.sdk.utils;

import android.util.Log;

/**
 * The app's log front: a tag, a message that may carry String.format arguments, and an optional
 * throwable.
 */
public class Logger {

    public static void v(String tag, String msg, Object... args) {
        Log.v(tag, format(msg, args));
    }

    public static void d(String tag, String msg, Object... args) {
        Log.d(tag, format(msg, args));
    }

    public static void i(String tag, String msg, Object... args) {
        Log.i(tag, format(msg, args));
    }

    public static void w(String tag, String msg, Object... args) {
        Log.w(tag, format(msg, args));
    }

    public static void e(String tag, String msg, Object... args) {
        Log.e(tag, format(msg, args));
    }

    /**
     * For e(tag, msg, throwable) Java picks this overload over the varargs one, so the message is
     * logged as written, not formatted, with the stack trace.
     */
    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    static String format(String msg, Object... args) {
        if (msg == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            return msg;
        }
        try {
            return String.format(msg, args);
        } catch (RuntimeException e) {
            return msg;
        }
    }
}
