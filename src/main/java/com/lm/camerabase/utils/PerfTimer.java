package com.lm.camerabase.utils;

import android.os.SystemClock;

/**
 * Times a repeated piece of work and logs each run and the running average under its name.
 */
public class PerfTimer {

    private static final String TAG = "PerfTimer";

    private final String name;
    private long startTime;
    private long totalTime;
    private int count;

    public PerfTimer(String name) {
        this.name = name;
    }

    public void start() {
        startTime = SystemClock.elapsedRealtime();
    }

    public void stop() {
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        totalTime += elapsed;
        count++;
        LogUtils.d(TAG, "%s: %d ms, average %d ms", name, elapsed, totalTime / count);
    }
}
