package com.lemon.faceu.openglfilter.gpuimage.base;

/**
 * The base of the GL filters a frame is drawn through on its way to the screen or a recording:
 * on its own it draws the frame unchanged. The renderers that draw it skip it while disabled.
 */
public class GPUImageFilter {

    private volatile boolean enabled = true;

    public GPUImageFilter() {
    }

    public void setEnable(boolean enable) {
        this.enabled = enable;
    }
}
