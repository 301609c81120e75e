/*
 * Image view that gives touch feedback by dropping to half opacity when a press starts and
 * returning to full opacity when it ends or is cancelled, then lets the normal click handling run.
 */
package com.draletro.beauty.basic.filter.posture.views;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class AlphaImageView extends AppCompatImageView {
    public AlphaImageView(Context context) {
        super(context);
        initView();
    }

    public AlphaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AlphaImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Being clickable makes the base onTouchEvent consume ACTION_DOWN, so the matching UP or
        // CANCEL is delivered and the alpha is restored.
        setClickable(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.setAlpha(0.5f);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.setAlpha(1.0f);
                break;
        }
        return super.onTouchEvent(event);
    }
}
