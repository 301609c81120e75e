package com.lm.camerabase.egl;

/**
 * An EGL display and context that a thread can make current with one of its surfaces. Surfaces
 * are handed around as opaque objects of the implementation's EGL binding.
 */
public abstract class EglCore {

    /**
     * Makes a width x height pbuffer surface.
     */
    public abstract Object createOffscreenSurface(int width, int height);

    public abstract void makeCurrent(Object surface);

    public abstract void releaseSurface(Object surface);

    /**
     * Destroys the context; surfaces made from it must be released first.
     */
    public abstract void release();
}
