package com.lm.camerabase.utils;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * Hands an exception the camera engine caught and survived to the crash reporter, and logs it.
 */
public class ExceptionReporter {

    private static final String TAG = "ExceptionReporter";

    public static void report(Throwable throwable) {
        report("caught exception", throwable);
    }

    public static void report(String message, Throwable throwable) {
        LogUtils.e(TAG, message, throwable);
        CrashReport.postCatchedException(throwable);
    }
}
