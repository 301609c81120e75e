/*
 * Contract that CameraView implements for a camera preview view: render requests, resume and
 * pause, teardown, GL-thread tasks, face callbacks and the frame renderer.
 */
package com.lm.fucamera.display;

import com.lm.fucamera.render.FrameRender;

public interface CameraViewApi {
    void requestRender();

    void destroyAll();

    void onResume();

    void onPause();

    ImageCore getFuCameraCore();

    void runOnGLThread(Runnable runnable);

    void setFaceDetectListener(ImageProvider.FaceCallback listener);

    void setFrameRender(FrameRender render);
}
