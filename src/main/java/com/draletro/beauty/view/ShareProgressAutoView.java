package com.draletro.beauty.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

/**
 * The progress of making a video shareable (encode and upload), which has no real progress to
 * read: it shows its parent view and moves on by itself towards 95% over a time that grows with
 * the video's length, jumps to the end on finish, halts on stop and hides on cancel.
 */
public class ShareProgressAutoView extends ProgressBar {

    /** Progress is a share of MAX; the automatic part stops at AUTO_LIMIT. */
    static final int MAX = 100;
    static final int AUTO_LIMIT = 95;
    static final long BASE_TIME_MS = 2000;
    static final long TIME_PER_SECOND_MS = 500;

    /**
     * Hears every step and the end of a finished run.
     */
    public interface ProgressListener {
        void onProgress(int progress);

        void onFinish();
    }

    private View parentView;
    private ProgressListener listener;
    private long stepMs;
    private boolean running;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (!running || getProgress() >= AUTO_LIMIT) {
                return;
            }
            setProgressValue(getProgress() + 1);
            postDelayed(this, stepMs);
        }
    };

    public ShareProgressAutoView(Context context) {
        this(context, null);
    }

    public ShareProgressAutoView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public ShareProgressAutoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMax(MAX);
    }

    public void setParentView(View parentView) {
        this.parentView = parentView;
    }

    public void setProgressListener(ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Starts a run from 0 for a video of this many seconds.
     */
    public void setVideoDuration(int seconds) {
        removeCallbacks(step);
        stepMs = (BASE_TIME_MS + TIME_PER_SECOND_MS * Math.max(seconds, 0)) / AUTO_LIMIT;
        running = true;
        setProgressValue(0);
        showParent(true);
        postDelayed(step, stepMs);
    }

    /**
     * The result is there: the bar fills and the listener hears onFinish.
     */
    public void finish() {
        post(new Runnable() {
            @Override
            public void run() {
                running = false;
                removeCallbacks(step);
                setProgressValue(MAX);
                showParent(false);
                if (listener != null) {
                    listener.onFinish();
                }
            }
        });
    }

    /**
     * The run failed: the bar halts where it is and stays on screen.
     */
    public void stop() {
        post(new Runnable() {
            @Override
            public void run() {
                running = false;
                removeCallbacks(step);
            }
        });
    }

    /**
     * The run was given up: the bar is reset and hidden.
     */
    public void cancelProgress() {
        post(new Runnable() {
            @Override
            public void run() {
                running = false;
                removeCallbacks(step);
                setProgressValue(0);
                showParent(false);
            }
        });
    }

    private void setProgressValue(int progress) {
        setProgress(progress);
        if (listener != null) {
            listener.onProgress(progress);
        }
    }

    private void showParent(boolean show) {
        if (parentView != null) {
            parentView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
