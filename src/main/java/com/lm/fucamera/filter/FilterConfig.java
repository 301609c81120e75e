package com.lm.fucamera.filter;

import android.graphics.RectF;

import com.lemon.faceu.common.beauty.BeautyParams;

/**
 * How the preview is shown: the part of the frame to show (normalised, full screen is
 * (0, 0, 1, 1)), the colour around it, and the beauty levels of the display stage.
 */
public class FilterConfig {

    private final RectF cropRegion;
    private final float[] clearColor;
    private final BeautyParams beautyParams;
    private final ParamsListener listener;

    public FilterConfig(RectF cropRegion, float[] clearColor, BeautyParams beautyParams, ParamsListener listener) {
        this.cropRegion = cropRegion;
        this.clearColor = clearColor;
        this.beautyParams = beautyParams;
        this.listener = listener;
    }

    public RectF getCropRegion() {
        return cropRegion;
    }

    public boolean isFullScreen() {
        return cropRegion.equals(new RectF(0f, 0f, 1f, 1f));
    }

    /**
     * RGBA, each 0..1.
     */
    public float[] getClearColor() {
        return clearColor;
    }

    public BeautyParams getBeautyParams() {
        return beautyParams;
    }

    public ParamsListener getListener() {
        return listener;
    }
}
