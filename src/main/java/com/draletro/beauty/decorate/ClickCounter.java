/*
 * Groups quick calls to start into one count: the first call opens a 300 ms window, later calls
 * inside it only add to the count, and when the window ends the listener receives the total and
 * the state resets. new Handler() binds to the calling thread's Looper, so start must run on a
 * thread that has one.
 */
package com.draletro.beauty.decorate;

import android.os.Handler;

public class ClickCounter {

    int clickCount = 0;
    boolean pending = false;
    OnClicksCountedListener listener;

    public ClickCounter(OnClicksCountedListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (!pending) {
            pending = true;
            clickCount++;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onClicksCounted(clickCount);
                    }
                    clickCount = 0;
                    pending = false;
                }
            }, 300);
        } else {
            clickCount++;
        }
    }

    /**
     * A window already pending still resets the count when it ends, but reports nothing.
     */
    public void clearListener() {
        listener = null;
    }

    public interface OnClicksCountedListener {
        void onClicksCounted(int count);
    }
}
