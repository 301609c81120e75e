package com.lemon.faceu.plugin.camera.grid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Over the camera preview, marks how many shots the current grid layout still takes: while active
 * it divides the preview into the layout's clips with thin lines.
 */
public class GridStatusView extends View {
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean active = true;
    private int cameraRatio;

    public GridStatusView(Context context) {
        this(context, null);
    }

    public GridStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(2.0F);
    }

    /**
     * An inactive view draws nothing.
     */
    public void setActive(boolean active) {
        this.active = active;
        invalidate();
    }

    /**
     * The preview ratio changed: the view is laid out again for it.
     */
    public void update(int cameraRatio) {
        this.cameraRatio = cameraRatio;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        GridConfig config = GridManager.getInstance().getCurrentConfig();
        if (!active || config == null || config.getClipCount() <= 1) {
            return;
        }
        int columns = config.getComposeConfig().getColumnCount();
        int rows = config.getComposeConfig().getRowCount();
        float step = (float) getWidth() / columns;
        for (int i = 1; i < columns; i++) {
            canvas.drawLine(step * i, 0, step * i, getHeight(), linePaint);
        }
        step = (float) getHeight() / rows;
        for (int i = 1; i < rows; i++) {
            canvas.drawLine(0, step * i, getWidth(), step * i, linePaint);
        }
    }
}
