/*
 * Draws a rule-of-thirds guide over the preview: setShow stores the flag and invalidates so onDraw
 * runs again, and onDraw draws the lines only while the flag is set.
 */
package com.lemon.faceu.plugin.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The composition guide over the preview: two lines each way cutting it into thirds, drawn
 * while shown.
 */
public class CompositionView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean show;

    public CompositionView(Context context) {
        this(context, null);
    }

    public CompositionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Half-transparent white: the alpha byte 0x80 lets what lies below show through the lines.
        paint.setColor(0x80FFFFFF);
        paint.setStrokeWidth(1f);
    }

    public void setShow(boolean show) {
        this.show = show;
        invalidate();
    }

    public boolean isShow() {
        return show;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!show) {
            return;
        }
        float w = getWidth();
        float h = getHeight();
        // For a 900 x 1500 view, i = 1 and 2 put vertical lines at x 300 and 600 and horizontal
        // ones at y 500 and 1000.
        for (int i = 1; i < 3; i++) {
            canvas.drawLine(w * i / 3, 0, w * i / 3, h, paint);
            canvas.drawLine(0, h * i / 3, w, h * i / 3, paint);
        }
    }
}
