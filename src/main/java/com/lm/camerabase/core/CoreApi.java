package com.lm.camerabase.core;

/**
 * The renderer a GL view drives from its GL thread: the surface was created, the surface changed
 * size, draw one frame, and release what the renderer holds.
 */
public interface CoreApi {
    void notifySurfaceCreated();

    void onSurfaceChanged(int width, int height);

    void drawFrame();

    void releaseRenderer();
}
