/*
 * A RelativeLayout that turns taps on itself into screen-click callbacks, single or double,
 * through a GestureDetector with a double-tap listener attached. Touches are handled only while
 * touch is enabled and a listener is set.
 */
package com.draletro.beauty.decorate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class OrnamentLayout extends RelativeLayout {

    OnScreenClickListener clickListener;
    GestureDetector gestureDetector;
    boolean touchEnabled = true;

    GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true claims the gesture; without it the later events of the sequence would
            // not arrive and no tap could be detected.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }
    };


    GestureDetector.OnDoubleTapListener doubleTapListener = new GestureDetector.OnDoubleTapListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            // Fires only after the double-tap timeout passes with no second tap, so a double tap
            // reports onClickScreen(true) without a single-tap report first.
            if (clickListener != null) {
                clickListener.onClickScreen(false);
                return true;
            } else {
                return false;
            }
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            if (clickListener != null) {
                clickListener.onClickScreen(true);
                return true;
            } else {
                return false;
            }
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent event) {
            return false;
        }
    };

    public OrnamentLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        gestureDetector = new GestureDetector(context, gestureListener);
        gestureDetector.setOnDoubleTapListener(doubleTapListener);
    }

    public void setTouchAble(boolean enable) {
        touchEnabled = enable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With touch disabled or no listener, returning false leaves the event unconsumed so it
        // passes to other views.
        if (touchEnabled && clickListener != null) {
            return gestureDetector.onTouchEvent(event);
        }
        return false;
    }

    public void setOnClkScreen(OnScreenClickListener listener) {
        clickListener = listener;
    }

    public interface OnScreenClickListener {
        public void onClickScreen(boolean isDouble);
    }
}
