package com.lm.fucamera.display;

import android.os.SystemClock;

import java.util.Collections;
import java.util.List;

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
    private List<FragmentAnimationListener> listeners = Collections.emptyList();

    public BeautyScheduler(GlExecutor executor) {
        this.executor = executor;
    }

    /**
     * The capture's listeners, told of the transition from a thread of its own, since the result
     * page's onAnimationStart waits until the page's views are built.
     */
    public void setListeners(List<FragmentAnimationListener> listeners) {
        this.listeners = listeners;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void start() {
        startTime = SystemClock.uptimeMillis();
        executor.requestRender();
        if (!listeners.isEmpty()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    notifyListeners();
                }
            }, "BeautyScheduler").start();
        }
    }

    /**
     * The start, a step about every 16 ms while progress runs from 0 to 1 over the duration, and
     * the end.
     */
    private void notifyListeners() {
        for (FragmentAnimationListener listener : listeners) {
            listener.onAnimationStart();
        }
        long begin = SystemClock.uptimeMillis();
        float progress = 0f;
        while (progress < 1f) {
            long elapsed = SystemClock.uptimeMillis() - begin;
            progress = duration <= 0 ? 1f : Math.min(1f, (float) elapsed / duration);
            for (FragmentAnimationListener listener : listeners) {
                listener.onAnimationUpdate(progress);
            }
            SystemClock.sleep(16);
        }
        for (FragmentAnimationListener listener : listeners) {
            listener.onAnimationEnd();
        }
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
