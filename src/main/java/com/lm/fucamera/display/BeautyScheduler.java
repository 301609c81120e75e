package com.lm.fucamera.display;

import android.os.SystemClock;

/**
 * Times the fade from the plain to the beautified picture after an HD capture: progress runs from
 * 0 to 1 over the duration, and the GL thread is asked to draw until it gets there.
 */
public class BeautyScheduler {

    /**
     * Follows the transition, e.g. to fade the camera screen's controls.
     */
    public interface FragmentAnimationListener {
        void onAnimationStart();

        void onAnimationUpdate(float progress);

        void onAnimationEnd();
    }

    private final GlExecutor executor;
    private long duration;
    private long startTime = -1;

    public BeautyScheduler(GlExecutor executor) {
        this.executor = executor;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void start() {
        startTime = SystemClock.uptimeMillis();
        executor.requestRender();
    }

    public void stop() {
        startTime = -1;
    }

    /**
     * From 0 at start to 1 once the duration has passed; 1 when not running. While running, each
     * call asks for another frame.
     */
    public float getProgress() {
        if (startTime < 0) {
            return 1f;
        }
        long elapsed = SystemClock.uptimeMillis() - startTime;
        if (duration <= 0 || elapsed >= duration) {
            startTime = -1;
            return 1f;
        }
        executor.requestRender();
        return (float) elapsed / duration;
    }
}
