package com.lm.fucamera.display;

/**
 * The GL thread a render target draws on: render requests, work queued onto that thread, the
 * render mode, and who hears of buffer swaps.
 */
public interface GlExecutor {

    void requestRender();

    void queueEvent(Runnable runnable);

    /**
     * A GLSurfaceView render mode, RENDERMODE_WHEN_DIRTY or RENDERMODE_CONTINUOUSLY.
     */
    void setMode(int mode);

    void setOnSwapListener(CameraGlView.SwapListener listener);
}
