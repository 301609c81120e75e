/*
 * Layout that grows while pressed and shrinks back on release, cancel or an outside touch, using
 * the view's property animator over 50 ms. The pressed scale comes from the pressScale attribute
 * and defaults to 1.2.
 */
package com.draletro.beauty.uimodule.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.draletro.beauty.uimodule.R;

/**
 * 可放大点击事件的view
 */

public class PressScaleLayout extends RelativeLayout {

    float defaultPressScale = 1.2f;
    float pressScale;//缩放的大小
    static final int PRESS_DURATION = 50;//缩放的时长

    public PressScaleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EffectsLayout, defStyleAttr, 0);
        // A missing attribute, or null attrs, gives the 1.2 default.
        pressScale = typedArray.getFloat(R.styleable.EffectsLayout_pressScale, defaultPressScale);

        typedArray.recycle();
    }

    public PressScaleLayout(Context context) {
        this(context, null);
    }

    public PressScaleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Moves keep the current scale; the event is always passed on to RelativeLayout
        // afterwards, so normal click handling still runs.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                animateToPressed();
                break;
            case MotionEvent.ACTION_UP:
                animateToNormal();
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_CANCEL:
                animateToNormal();
                break;
            case MotionEvent.ACTION_OUTSIDE:
                animateToNormal();
                break;
        }
        return super.onTouchEvent(event);
    }

    void animateToPressed() {
        // Clearing the listener drops any one left on the shared animator; starting a new scale
        // animation replaces the running one, so a quick press and release simply reverses.
        animate()
                .scaleX(pressScale)
                .scaleY(pressScale)
                .setDuration(PRESS_DURATION)
                .setListener(null)
                .start();
    }

    void animateToNormal() {
        animate()
                .scaleX(1)
                .scaleY(1)
                .setDuration(PRESS_DURATION)
                .setListener(null)
                .start();
    }
}
