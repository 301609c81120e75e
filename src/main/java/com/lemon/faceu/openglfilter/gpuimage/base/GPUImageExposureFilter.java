package com.lemon.faceu.openglfilter.gpuimage.base;

/**
 * The camera's exposure filter, holding the exposure level it is set at (a percentage: 50 is
 * half the range).
 */
public class GPUImageExposureFilter extends GPUImageFilter {

    private final float exposureLevel;

    public GPUImageExposureFilter(float exposureLevel) {
        this.exposureLevel = exposureLevel;
    }

    public float getExposureLevel() {
        return exposureLevel;
    }
}
