/*
 * Measures average work time per frame from markFrameStart/markFrameEnd pairs. After each window
 * of frames, it computes fps as frames times 1000 divided by elapsed milliseconds, truncated to
 * two decimals. Example: 30 frames in 600 ms gives 50.0. getFps keeps the last value until the
 * next window completes.
 */
package com.draletro.beauty.recorder;

import android.os.SystemClock;

public final class FrameRateCounter {
    private int sampleWindow;
    private float fps = 0.f;
    private int frameCount = 0;
    private long frameStartTime = 0;
    private long totalElapsed = 0;

    public FrameRateCounter(int window) {
        sampleWindow = window;
    }

    public float getFps() {
        return fps;
    }

    public void markFrameStart() {
        frameStartTime = SystemClock.elapsedRealtime();
    }

    public void markFrameEnd() {
        if (frameCount < sampleWindow) {
            ++frameCount;
            totalElapsed += (SystemClock.elapsedRealtime() - frameStartTime);
        }

        if (frameCount >= sampleWindow) {
            fps = (frameCount * 1000.f) / (totalElapsed);
            fps = (int)(fps * 100) / 100.f;
            frameCount = 0;
            frameStartTime = 0;
            totalElapsed = 0;
        }
    }
}
