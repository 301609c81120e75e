package com.lemon.faceu.openglfilter.gpuimage.base;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * A filter made of other filters, which draw the frame in their order. The group can be paused
 * while its screen is out of view: then it draws the frame unchanged.
 */
public abstract class GPUImageFilterGroupBase extends GPUImageFilter {

    protected final List<GPUImageFilter> filters = new ArrayList<>();
    private volatile boolean paused;

    public void pauseFilter() {
        paused = true;
    }

    public void resumeFilter() {
        paused = false;
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        for (GPUImageFilter filter : filters) {
            filter.onOutputSizeChanged(width, height);
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        if (paused || filters.isEmpty()) {
            super.onDraw(textureId, cubeBuffer, textureBuffer);
            return;
        }
        for (GPUImageFilter filter : filters) {
            if (filter.isEnabled()) {
                filter.onDraw(textureId, cubeBuffer, textureBuffer);
            }
        }
    }

    @Override
    public void destroy() {
        for (GPUImageFilter filter : filters) {
            filter.destroy();
        }
        super.destroy();
    }
}
