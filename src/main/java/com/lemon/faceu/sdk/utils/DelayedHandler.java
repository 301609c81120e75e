package com.lemon.faceu.sdk.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls Callback.onTimeout on the looper's thread: once after a delay, or repeatedly at a period
 * until stopped.
 */
public class DelayedHandler extends Handler {

    public interface Callback {
        void onTimeout();
    }

    private final Callback callback;
    private long period;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (period > 0) {
                postDelayed(this, period);
            }
            callback.onTimeout();
        }
    };

    public DelayedHandler(Looper looper, Callback callback) {
        super(looper);
        this.callback = callback;
    }

    /** One call of onTimeout after delayMs; a pending one is dropped. */
    public void startDelay(long delayMs) {
        start(delayMs, 0);
    }

    /** onTimeout after delayMs, then every periodMs until stop(). */
    public void start(long delayMs, long periodMs) {
        stop();
        period = periodMs;
        postDelayed(tick, delayMs);
    }

    public void stop() {
        period = 0;
        removeCallbacks(tick);
    }
}
