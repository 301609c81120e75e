package com.lemon.faceu.plugin.camera.misc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.RelativeLayout;

/**
 * The empty background of the camera screen, which takes the touch gestures on the preview: tap,
 * long press, drag, pinch to zoom, and the end of each touch, and reports them to a
 * GestureListener.
 */
public class GestureBgLayout extends RelativeLayout {

    /**
     * The gestures seen on the layout, on the main thread.
     */
    public interface GestureListener {
        void onGestureDragStart();

        void onGestureScaleStart();

        /** The touch ended, whatever gesture it made. */
        void onGestureTouchEnd();

        void onGestureLongPress();

        /** The last finger went up. */
        void onGestureActionUp();

        /** A touch that dragged ended. */
        void onGestureScrollEnd();

        boolean onSingleTapUp(MotionEvent e);

        /** The pinch changed the zoom by this factor since the last call (above 1 is in). */
        void onZoom(float level);

        /** A fling to the left: go to the next entry. */
        default void onNextGesture() {
        }

        /** A fling to the right: go to the previous entry. */
        default void onPreviousGesture() {
        }
    }

    private GestureListener gestureListener;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private boolean dragging;

    public GestureBgLayout(Context context) {
        this(context, null);
    }

    public GestureBgLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return gestureListener != null && gestureListener.onSingleTapUp(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (gestureListener != null) {
                    gestureListener.onGestureLongPress();
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A mostly horizontal fling switches entries.
                if (gestureListener != null && e1 != null
                        && Math.abs(e2.getX() - e1.getX()) > Math.abs(e2.getY() - e1.getY())) {
                    if (e2.getX() < e1.getX()) {
                        gestureListener.onNextGesture();
                    } else {
                        gestureListener.onPreviousGesture();
                    }
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!dragging) {
                    dragging = true;
                    if (gestureListener != null) {
                        gestureListener.onGestureDragStart();
                    }
                }
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                if (gestureListener != null) {
                    gestureListener.onGestureScaleStart();
                }
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (gestureListener != null) {
                    gestureListener.onZoom(detector.getScaleFactor());
                }
                return true;
            }
        });
    }

    /**
     * null stops the reports; the layout still takes the touches.
     */
    public void setGestureLsn(GestureListener listener) {
        gestureListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            GestureListener listener = gestureListener;
            if (listener != null) {
                if (action == MotionEvent.ACTION_UP) {
                    listener.onGestureActionUp();
                }
                if (dragging) {
                    listener.onGestureScrollEnd();
                }
                listener.onGestureTouchEnd();
            }
            dragging = false;
        }
        return true;
    }
}
