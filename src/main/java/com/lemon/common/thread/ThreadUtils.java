package com.lemon.common.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread.
 */
public class ThreadUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ThreadUtils() {
    }

    /**
     * Runs the action on the main thread after delayMs milliseconds.
     */
    public static void postDelayed(int delayMs, Runnable action) {
        MAIN.postDelayed(action, delayMs);
    }
}
