/*
 * Routes the face-detection library's log lines: each method sends its tag and message to the
 * ICvlibLog given to setLog when one is set, otherwise to android.util.Log at the same level.
 */
package com.lm.cvlib.utils;

import android.util.Log;

import com.lm.cvlib.CvlibManager;

/**
 * The face-detection library's log: lines go to the logger the app sets, or to logcat.
 */
public class CvlibLog {

    /**
     * Static, so one logger serves every caller in the process; setLog(null) sends lines back to
     * logcat.
     */
    private static CvlibManager.ICvlibLog log;

    public static void setLog(CvlibManager.ICvlibLog logger) {
        log = logger;
    }

    public static void d(String tag, String msg) {
        if (log != null) {
            log.d(tag, msg);
        } else {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (log != null) {
            log.i(tag, msg);
        } else {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (log != null) {
            log.e(tag, msg);
        } else {
            Log.e(tag, msg);
        }
    }

    /**
     * Passes the throwable along as well, so its stack trace reaches whichever log handles the
     * line.
     */
    public static void e(String tag, String msg, Throwable tr) {
        if (log != null) {
            log.e(tag, msg, tr);
        } else {
            Log.e(tag, msg, tr);
        }
    }
}
