/*
 * Extends ImageProvider with a raw frame callback and detection hooks; SurfaceRenderer calls
 * processFrame on every draw and onCaptureDone after linking a capture stage.
 */
package com.lm.fucamera.display;

import com.lm.fucamera.buffer.CameraApi;

/**
 * Camera images provider
 */
public interface ExtendedImageProvider extends ImageProvider {

    void setFrameCallback(FrameCallback listener);

    boolean isFaceDetectEnabled();

    void processFrame();

    CameraApi getDetectionResult();

    void onCaptureDone(boolean hdr);

    interface FrameCallback {
        void onFrame(byte[] data, int width, int height);
    }
}
