package com.lemon.faceu.openglfilter.gpuimage.base;

/**
 * A colour filter of the camera with its face mode: the name the filter is shown under and the
 * level (0 to 1) it is applied at; both go into the reports of a picture or video taken.
 */
public class GPUFilter extends GPUImageFilter {

    private final String faceModeName;
    private final float faceModeLevel;

    public GPUFilter(String faceModeName, float faceModeLevel) {
        this.faceModeName = faceModeName;
        this.faceModeLevel = faceModeLevel;
    }

    public String getFaceModeName() {
        return faceModeName;
    }

    public float getFaceModeLevel() {
        return faceModeLevel;
    }
}
