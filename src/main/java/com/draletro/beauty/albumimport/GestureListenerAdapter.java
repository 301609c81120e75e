package com.draletro.beauty.albumimport;

import android.view.MotionEvent;

import com.lemon.faceu.plugin.camera.misc.GestureBgLayout;

/**
 * A GestureBgLayout listener that ignores every gesture; subclasses override the ones they use
 * (the album editor only the horizontal swipes).
 */
public abstract class GestureListenerAdapter implements GestureBgLayout.GestureListener {

    @Override
    public void onGestureDragStart() {
    }

    @Override
    public void onGestureScaleStart() {
    }

    @Override
    public void onGestureTouchEnd() {
    }

    @Override
    public void onGestureLongPress() {
    }

    @Override
    public void onGestureActionUp() {
    }

    @Override
    public void onGestureScrollEnd() {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public void onZoom(float level) {
    }

    @Override
    public void onNextGesture() {
    }

    @Override
    public void onPreviousGesture() {
    }
}
