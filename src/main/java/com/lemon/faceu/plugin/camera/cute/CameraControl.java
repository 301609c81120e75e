/*
 * Contract a camera view implements for its host. It covers attaching the recorder filter and a
 * size callback, setting zoom, switching individual effects and camera features on or off,
 * forwarding touch down and up events, and resetting or releasing the view.
 */
package com.lemon.faceu.plugin.camera.cute;

import android.view.MotionEvent;

import com.lemon.faceu.openglfilter.audio.Recorder;

public interface CameraControl {
    void setFilter(Recorder classifierFilter);

    void setSizeListener(CuteCameraFragment.FragmentCallback callback);

    void setZoom(float scale);

    void enableFlip(boolean enableFlip);

    void enableMirror(boolean enableMirror);

    void enableSticker(boolean enableSticker);

    void enableBeauty(boolean enableBeauty);

    void enableHdr(final boolean enableHdr);

    void enableNightMode(final boolean enableNightMode);

    void enableFocus(boolean enableTouchFocus);

    void enableGrid(boolean enableGrid);

    void onTouchUp(MotionEvent event);

    void onTouchDown(MotionEvent event);

    void resetFilter();

    void release();
}
