package com.draletro.beauty.camera.controller.main.shutter;

import android.view.View;
import android.view.animation.Animation;

import com.draletro.beauty.R;
import com.draletro.beauty.camera.ShutterButton;
import com.lemon.faceu.sdk.utils.Logger;

/**
 * The camera page's side of its shutter button: the capture mode and ratio it shows, its status
 * (0 ready, 3 busy composing: not clickable), and the presses and recordings the page drives
 * itself (volume keys, screen taps, long video).
 */
public class ShutterController {
    private static final String TAG = "ShutterController";
    /** The status in which the shutter takes no press, while a grid is composed. */
    private static final int STATUS_BUSY = 3;

    private final ShutterButton button;
    private int status;

    /**
     * gridTopOffset is where the preview grid starts; the shutter sits at the bottom and keeps its
     * place whatever it is.
     */
    public ShutterController(View root, int gridTopOffset) {
        button = (ShutterButton) root.findViewById(R.id.btn_shutter);
    }

    public void setCallbacks(ShutterButton.TouchCallback touchCallback, ShutterButton.RecordCallback recordCallback) {
        button.setCallbacks(touchCallback, recordCallback);
    }

    /**
     * mode is 1002 (tap for a picture, hold to record) or 1003 (long video).
     */
    public void switchMode(int mode, int cameraRatio) {
        button.setMode(mode);
        updateRatio(cameraRatio);
    }

    /**
     * Ratio 0 (full screen) shows the shutter in its light style.
     */
    public void updateRatio(int cameraRatio) {
        button.setActivated(cameraRatio == 0);
    }

    public void setButtonStatus(int status) {
        this.status = status;
        button.setEnabled(status != STATUS_BUSY);
    }

    public void setRecordDuration(float duration) {
        button.setRecordDuration(duration);
    }

    public void setVisibility(int visibility) {
        button.setVisibility(visibility);
    }

    public void setEnabled(boolean enabled) {
        button.setEnabled(enabled && status != STATUS_BUSY);
    }

    public boolean isClickable() {
        return button.isEnabled() && status != STATUS_BUSY;
    }

    public void startAnimation(Animation animation) {
        button.startAnimation(animation);
    }

    public void pressDown() {
        button.pressDown();
    }

    public void pressUp() {
        button.pressUp();
    }

    /**
     * The page started a long recording.
     */
    public void onLongRecordStart() {
        button.startRecording();
    }

    /**
     * Ends a long recording; the page hears it through TouchCallback.onRecordStop.
     */
    public void stopLongRecord() {
        button.stopRecording(true);
    }

    /**
     * The page has stopped the recording itself.
     */
    public void onRecordStop() {
        button.stopRecording(false);
    }

    /**
     * Drops the press, ends a running recording (the page is told) and puts the shutter in mode
     * (see switchMode).
     */
    public void reset(int mode) {
        Logger.i(TAG, "reset shutter to mode " + mode);
        button.cancelPress();
        button.stopRecording(true);
        button.setMode(mode);
    }

    /**
     * Back to ready after a capture.
     */
    public void resetState() {
        button.cancelPress();
        setButtonStatus(0);
    }

    /**
     * Back to its plain look after an animation.
     */
    public void resetButton() {
        button.clearAnimation();
        button.setScaleX(1.0F);
        button.setScaleY(1.0F);
        button.setAlpha(1.0F);
        button.setVisibility(View.VISIBLE);
        button.setEnabled(status != STATUS_BUSY);
    }

    public void onReturnFromEdit() {
        resetButton();
    }

    public void onVisible() {
        resetButton();
    }

    public void onInvisible() {
        button.cancelPress();
    }

    /**
     * The filter panel opens over the bottom: the shutter shrinks.
     */
    public void onPanelShow() {
        button.setScaleX(0.8F);
        button.setScaleY(0.8F);
    }

    public void onPanelHide() {
        button.setScaleX(1.0F);
        button.setScaleY(1.0F);
    }
}
