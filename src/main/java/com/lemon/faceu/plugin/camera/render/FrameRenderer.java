package com.lemon.faceu.plugin.camera.render;

import com.lm.camerabase.detect.DetectResult;

/**
 * The camera's frame renderer: draws each preview frame through the effect engine and hands the
 * face-detect result of the frame to a DetectCallback. Only the callback contract is here so far;
 * the drawing side comes with the camera screens that create the renderer.
 */
public class FrameRenderer {

    /**
     * Receives the detect result of every rendered frame, on the render thread, with the size of
     * the frame the result's coordinates refer to.
     */
    public interface DetectCallback {
        void onFaceDetected(DetectResult result, int width, int height);
    }
}
