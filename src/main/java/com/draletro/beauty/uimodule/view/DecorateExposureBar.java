/*
 * Maps the finger's vertical position to progress along a track inset by thumbRadius at both ends,
 * and redraws the thumb at the matching height. Touch is the only way progress changes. A press
 * reports the current value without moving it, and the first move sets the new one. onDraw uses
 * the same inset and track length as progressAt, so the thumb stays under the finger. A colour set
 * with setIsWhite shows only after refresh or another redraw.
 */
package com.draletro.beauty.uimodule.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lemon.faceu.common.utils.DisplayUtils;

/**
 * Vertical exposure bar: a line with a round thumb that the finger drags. Progress runs from 0
 * at the top to 100 at the bottom, starting in the middle; the listener hears the press, each
 * change and the release. Drawn white over a dark preview, dark otherwise.
 */
public class DecorateExposureBar extends View {

    private static final int MAX_PROGRESS = 100;
    private static final int WHITE = 0xFFFFFFFF;
    private static final int DARK = 0xFF333333;

    /**
     * Hears the user move the bar.
     */
    public interface ExposureBarListener {
        void onProgressChanged(int progress);

        void onBarPressed(int progress);

        void onBarReleased();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Also the inset at each end of the track, so the thumb is never cut by the view's top or
     * bottom edge.
     */
    private final float thumbRadius = DisplayUtils.dpToPx(8);
    private int progress = MAX_PROGRESS / 2;
    private boolean white = true;
    private ExposureBarListener listener;

    public DecorateExposureBar(Context context) {
        this(context, null);
    }

    public DecorateExposureBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(DisplayUtils.dpToPx(1));
    }

    public void setOnLevelChangeListener(ExposureBarListener listener) {
        this.listener = listener;
    }

    public void setIsWhite(boolean white) {
        this.white = white;
    }

    /**
     * Redraws the bar in its current colour.
     */
    public void refresh() {
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onBarPressed(progress);
                }
                // Returning true on the press is what makes the view receive the move and release
                // events that follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                int newProgress = progressAt(event.getY());
                // Redraws and reports only when the rounded value changes, so small moves within
                // one step stay quiet.
                if (newProgress != progress) {
                    progress = newProgress;
                    invalidate();
                    if (listener != null) {
                        listener.onProgressChanged(progress);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onBarReleased();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Example: height 216px and radius 8 give a track of 200. y=108 gives 0.5, which is 50. y=0
     * clamps to 0, and any y past 208 clamps to 100.
     */
    private int progressAt(float y) {
        float length = getHeight() - 2 * thumbRadius;
        // A view too short for a track keeps the old progress instead of dividing by zero or a
        // negative length.
        if (length <= 0) {
            return progress;
        }
        float fraction = (y - thumbRadius) / length;
        return Math.round(Math.max(0f, Math.min(1f, fraction)) * MAX_PROGRESS);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(white ? WHITE : DARK);
        float x = getWidth() / 2f;
        canvas.drawLine(x, thumbRadius, x, getHeight() - thumbRadius, paint);
        // The inverse of progressAt. Progress 50 puts the thumb at thumbRadius plus half the track
        // length.
        float y = thumbRadius + (getHeight() - 2 * thumbRadius) * progress / MAX_PROGRESS;
        canvas.drawCircle(x, y, thumbRadius, paint);
    }
}
