/*
 * Runs a once-a-second countdown on a Handler bound to the main looper. start() resets the count,
 * disables the button and posts tick. Each tick lowers secondsLeft, posts itself again while time
 * remains, and enables the button once the count reaches 0.
 */
package com.draletro.beauty.uimodule.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

/**
 * Button with a countdown: start() disables it and counts down from COUNTDOWN_SECONDS, telling
 * the listener the seconds left once a second; at 0 the button is enabled again.
 */
public class FuTimeButton extends FuButton {

    public static final int COUNTDOWN_SECONDS = 60;

    public interface OnTimeElapseListener {
        void onTimeElapse(int time);
    }

    OnTimeElapseListener timeElapseListener;
    int secondsLeft = 0;
    final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * After start() the listener hears 60, then one lower value each second down to 0. The 0 call
     * comes with the button already enabled, which makes 61 calls in all.
     */
    final Runnable tick = new Runnable() {
        @Override
        public void run() {
            secondsLeft--;
            if (secondsLeft > 0) {
                handler.postDelayed(this, 1000);
            } else {
                setEnabled(true);
            }
            notifyElapse();
        }
    };

    public FuTimeButton(Context context) {
        super(context);
    }

    public FuTimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FuTimeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnTimeElapseListener(OnTimeElapseListener listener) {
        timeElapseListener = listener;
    }

    /**
     * Starts the countdown again from the beginning.
     */
    public void start() {
        // Dropping any pending tick first keeps a restart from running two chains of ticks at
        // once.
        handler.removeCallbacks(tick);
        secondsLeft = COUNTDOWN_SECONDS;
        setEnabled(false);
        notifyElapse();
        handler.postDelayed(tick, 1000);
    }

    void notifyElapse() {
        if (timeElapseListener != null) {
            timeElapseListener.onTimeElapse(secondsLeft);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the pending tick so no countdown step runs after the view has left its window.
        handler.removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
