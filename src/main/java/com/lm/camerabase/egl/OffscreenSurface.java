package com.lm.camerabase.egl;

/**
 * A pbuffer surface of an EglCore, used to make the core's context current on a thread that has
 * no window to draw into.
 */
public class OffscreenSurface {

    private final EglCore eglCore;
    private Object surface;

    public OffscreenSurface(EglCore eglCore, int width, int height) {
        this.eglCore = eglCore;
        this.surface = eglCore.createOffscreenSurface(width, height);
    }

    public void makeCurrent() {
        eglCore.makeCurrent(surface);
    }

    public void release() {
        if (surface != null) {
            eglCore.releaseSurface(surface);
            surface = null;
        }
    }
}
