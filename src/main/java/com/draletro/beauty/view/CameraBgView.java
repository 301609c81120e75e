package com.draletro.beauty.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * The camera page's background: it paints the page colour around the target rect, the area the
 * preview takes for the chosen ratio, and tells the effect panels how much room is left below the
 * preview. Until a target rect is set the preview takes the whole view.
 */
public class CameraBgView extends View {

    private final Paint paint = new Paint();
    private final Rect targetRect = new Rect();
    private boolean hasTargetRect;

    public CameraBgView(Context context) {
        this(context, null);
    }

    public CameraBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xff000000);
    }

    /**
     * The area of the preview, in this view's coordinates.
     */
    public void setTargetRect(Rect rect) {
        targetRect.set(rect);
        hasTargetRect = true;
        invalidate();
    }

    /**
     * Height in px between the bottom of the preview and the bottom of this view; 0 while the
     * preview takes the whole view.
     */
    public int getTargetRectBottomHeight() {
        if (!hasTargetRect) {
            return 0;
        }
        return Math.max(0, getHeight() - targetRect.bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasTargetRect) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        canvas.drawRect(0, 0, width, targetRect.top, paint);
        canvas.drawRect(0, targetRect.bottom, width, height, paint);
        canvas.drawRect(0, targetRect.top, targetRect.left, targetRect.bottom, paint);
        canvas.drawRect(targetRect.right, targetRect.top, width, targetRect.bottom, paint);
    }
}
