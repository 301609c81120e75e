package com.draletro.beauty.camera;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.lemon.faceu.sdk.utils.Logger;

/**
 * The camera page's shutter. In the normal mode (1002) a tap takes a picture and holding it records
 * until it is let go or the record duration is reached; in long video mode (1003) a tap starts the
 * long recording and another tap ends it.
 * While recording it reports the elapsed time to its RecordCallback.
 */
public class ShutterButton extends ImageView {
    private static final String TAG = "ShutterButton";
    /** How often a running recording reports its progress, in ms. */
    private static final long PROGRESS_INTERVAL = 100L;

    public static final int MODE_NORMAL = 1002;
    public static final int MODE_LONG_VIDEO = 1003;
    /** How long a press is held before it records instead of taking a picture, in ms. */
    private static final long HOLD_TO_RECORD = 500L;

    /**
     * Told what a press on the shutter asks for.
     */
    public interface TouchCallback {
        void onRecordStart();

        void onRecordStop();

        void onTakePicture();

        /**
         * A press begins; true when the page consumes it and the shutter does nothing more.
         */
        boolean onPress();
    }

    /**
     * Told how a recording goes.
     */
    public interface RecordCallback {
        void onRecordTimeout(boolean timeout);

        void onLongVideoClick();

        /**
         * time is the uptime (SystemClock.uptimeMillis) of this report.
         */
        void onRecordProgress(long time);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TouchCallback touchCallback;
    private RecordCallback recordCallback;
    private int mode = MODE_NORMAL;
    private float recordDuration = 10000.0F;
    private boolean pressed;
    private boolean recording;
    private long recordStart;

    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (!recording) {
                return;
            }
            long now = SystemClock.uptimeMillis();
            if (recordCallback != null) {
                recordCallback.onRecordProgress(now);
            }
            if (mode != MODE_LONG_VIDEO && now - recordStart >= recordDuration) {
                Logger.i(TAG, "record reached its duration");
                if (recordCallback != null) {
                    recordCallback.onRecordTimeout(true);
                }
                pressed = false;
                stopRecording(true);
                return;
            }
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    private final Runnable holdRunnable = new Runnable() {
        @Override
        public void run() {
            if (pressed && !recording && touchCallback != null) {
                startRecording();
                touchCallback.onRecordStart();
            }
        }
    };

    public ShutterButton(Context context) {
        super(context);
    }

    public ShutterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallbacks(TouchCallback touchCallback, RecordCallback recordCallback) {
        this.touchCallback = touchCallback;
        this.recordCallback = recordCallback;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * The longest a held video records, in ms.
     */
    public void setRecordDuration(float duration) {
        recordDuration = duration;
    }

    public boolean isRecording() {
        return recording;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressDown();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressUp();
                return true;
            default:
                return true;
        }
    }

    public void pressDown() {
        if (!isEnabled() || pressed || touchCallback == null) {
            return;
        }
        if (touchCallback.onPress()) {
            return;
        }
        pressed = true;
        setPressed(true);
        if (mode == MODE_NORMAL && !recording) {
            handler.postDelayed(holdRunnable, HOLD_TO_RECORD);
        }
    }

    public void pressUp() {
        if (!pressed) {
            return;
        }
        pressed = false;
        setPressed(false);
        handler.removeCallbacks(holdRunnable);
        if (recording) {
            stopRecording(true);
        } else if (mode == MODE_LONG_VIDEO) {
            if (recordCallback != null) {
                recordCallback.onLongVideoClick();
            }
        } else if (touchCallback != null) {
            touchCallback.onTakePicture();
        }
    }

    /**
     * A long recording has been started by the page: progress reports begin.
     */
    public void startRecording() {
        recording = true;
        recordStart = SystemClock.uptimeMillis();
        handler.removeCallbacks(progressRunnable);
        handler.postDelayed(progressRunnable, PROGRESS_INTERVAL);
    }

    /**
     * Ends the recording; notify tells the TouchCallback to stop it.
     */
    public void stopRecording(boolean notify) {
        handler.removeCallbacks(progressRunnable);
        if (!recording) {
            return;
        }
        recording = false;
        if (notify && touchCallback != null) {
            touchCallback.onRecordStop();
        }
    }

    /**
     * Drops a press in progress without acting on it.
     */
    public void cancelPress() {
        handler.removeCallbacks(holdRunnable);
        pressed = false;
        setPressed(false);
    }
}
