package com.lm.fucamera.display;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Hooks into the camera's GL thread: the surface's life, each drawn frame (after the camera frame
 * is drawn, so an effect can draw on top), recording and release.
 */
public interface RenderListener {

    void onSurfaceCreated(GL10 gl, EGLConfig config);

    void onSurfaceChanged(GL10 gl, int width, int height);

    void onDrawFrame(GL10 gl);

    void onRecordStart();

    void onRecordStop();

    void onDestroy();
}
