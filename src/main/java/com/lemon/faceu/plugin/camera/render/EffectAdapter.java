package com.lemon.faceu.plugin.camera.render;

import com.lemon.faceu.plugin.camera.middleware.EffectEngineController;
import com.lm.fucamera.display.RenderListener;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Ties the effect engine's life to the camera's GL thread: the engine loads when the camera's
 * surface is created and unloads when the renderer is released, and it knows when a recording is
 * running.
 */
public class EffectAdapter implements RenderListener {

    private final EffectEngineController controller;

    public EffectAdapter(EffectEngineController controller) {
        this.controller = controller;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        controller.load();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }

    @Override
    public void onRecordStart() {
        controller.setDuringRecording(true);
    }

    @Override
    public void onRecordStop() {
        controller.setDuringRecording(false);
    }

    @Override
    public void onDestroy() {
        controller.unload();
    }
}
