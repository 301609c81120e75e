/*
 * A single shared timer of picture capture: recordCapture stamps the elapsed-realtime clock and
 * recordDecodeEnd logs the milliseconds since, so the calls are paired in that order.
 */
package com.lm.fucamera.perf;

import android.os.SystemClock;

import com.lm.camerabase.utils.LogUtils;

/**
 * Times picture capture: from the capture request to the decoded picture.
 */
public class PerfMonitor {

    private static final String TAG = "PerfMonitor";

    public static final PerfMonitor INSTANCE = new PerfMonitor();

    private volatile long captureTime;

    private PerfMonitor() {
    }

    public void recordCapture() {
        captureTime = SystemClock.elapsedRealtime();
    }

    /**
     * Before any recordCapture, captureTime is 0 and the figure is the whole time since boot.
     */
    public void recordDecodeEnd() {
        LogUtils.i(TAG, "capture to decoded picture: %d ms", SystemClock.elapsedRealtime() - captureTime);
    }
}
