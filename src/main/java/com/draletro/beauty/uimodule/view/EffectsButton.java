/*
 * Registers its own click listener in the constructor and forwards each click to a separate effect
 * listener. onTouchEvent plays a short scale animation on press and release. Because the
 * forwarding is installed with setOnClickListener, a later call to setOnClickListener replaces it,
 * and the effect listener then hears no clicks.
 */
package com.draletro.beauty.uimodule.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

/**
 * Effect-bar button that shrinks a little while pressed and reports clicks to its
 * OnEffectClickListener.
 */
public class EffectsButton extends Button {

    /**
     * Pressed buttons shrink to 90% of their size, and both the shrink and the restore take 50 ms.
     */
    static final float PRESS_SCALE = 0.9f;
    static final int PRESS_DURATION = 50;

    public interface OnEffectClickListener {
        void onEffectClick();
    }

    OnEffectClickListener effectClickListener;

    public EffectsButton(Context context) {
        this(context, null);
    }

    public EffectsButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EffectsButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (effectClickListener != null) {
                    effectClickListener.onEffectClick();
                }
            }
        });
    }

    public void setOnClickEffectButtonListener(OnEffectClickListener listener) {
        effectClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a clickable button animates. One made unclickable gets no press feedback.
        if (isClickable()) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    animate().scaleX(PRESS_SCALE).scaleY(PRESS_SCALE).setDuration(PRESS_DURATION).start();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Cancel restores the size too, so a gesture taken over by a parent does not
                    // leave the button shrunk.
                    animate().scaleX(1).scaleY(1).setDuration(PRESS_DURATION).start();
                    break;
                default:
                    break;
            }
        }
        // Every event still goes to the Button itself, so the pressed state and the click that
        // reaches the effect listener work as usual.
        return super.onTouchEvent(event);
    }
}
