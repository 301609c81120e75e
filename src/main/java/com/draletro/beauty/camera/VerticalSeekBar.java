/*
 * Stands a SeekBar upright: width and height are swapped when measuring and sizing, the canvas is
 * turned before the stock drawing, and touch height is mapped to progress here.
 */
package com.draletro.beauty.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A seek bar standing upright: 0 at the bottom, max at the top.
 */
public class VerticalSeekBar extends SeekBar {

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the progress and moves the thumb to it at once (an upright bar's thumb is placed
     * from its turned size).
     */
    public void setProgressCompat(int progress) {
        setProgress(progress);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The stock bar lays its track along the width, so it is given the upright height there.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // Swaps the stock result back to the upright shape.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        // After the quarter turn counterclockwise the track runs upward but lies above the view;
        // shifting by minus the height brings it back.
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Measured from the top: with max 100 and height 400, y 100 gives 100 - 25 = 75; a
                // drag past either end is clamped below.
                int progress = getMax() - (int) (getMax() * event.getY() / getHeight());
                setProgressCompat(Math.max(0, Math.min(getMax(), progress)));
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
