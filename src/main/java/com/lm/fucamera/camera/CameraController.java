package com.lm.fucamera.camera;

import android.graphics.Point;

import com.lm.fucamera.buffer.Camera2Controller;
import com.lm.fucamera.buffer.CameraApi;
import com.lm.fucamera.buffer.CameraParams;
import com.lm.fucamera.capture.CaptureRequest;
import com.lm.fucamera.direction.DirectionDetectorFactory;
import com.lm.fucamera.display.ExtendedImageProvider;
import com.lm.fucamera.display.SurfaceRenderer;

/**
 * The camera controls of one ImageCore: opening with parameters, preview start, stop, pause and
 * resume, capture, zoom, focus, flash, white balance, mirror and raw parameters. It forwards to
 * the core's SurfaceRenderer and to the camera (CameraApi) behind the renderer's image provider.
 */
public class CameraController {

    /**
     * The outcome of applyParameters: the opened camera's info, or a failure.
     */
    public interface OpenCallback {
        void onOpened(CameraInfo cameraInfo);

        default void onFailed() {
        }

        /**
         * The failure with its code (CameraErrorCodes); heard as onFailed() where not taken.
         */
        default void onFailed(int failCode) {
            onFailed();
        }
    }

    private final SurfaceRenderer surfaceRenderer;
    private volatile CameraInfo cameraInfo;
    private volatile boolean enabled = true;

    public CameraController(SurfaceRenderer surfaceRenderer) {
        this.surfaceRenderer = surfaceRenderer;
    }

    private ExtendedImageProvider provider() {
        return (ExtendedImageProvider) surfaceRenderer.getImageProvider();
    }

    private CameraApi camera() {
        return provider().getDetectionResult();
    }

    /**
     * Opens the camera with the given parameters and starts its preview session; the info it
     * reports is kept for getCameraInfo.
     */
    public void applyParameters(CameraParams parameters, final OpenCallback callback) {
        camera().openWithCallback(new CameraApi.PictureCallback() {
            @Override
            public void onPicture(CameraApi camera, CameraInfo info) {
                cameraInfo = info;
                if (callback != null) {
                    callback.onOpened(info);
                }
            }

            @Override
            public void onFailed(int failCode) {
                if (callback != null) {
                    callback.onFailed(failCode);
                }
            }
        }, parameters);
    }

    /**
     * Null until the camera has been opened through applyParameters.
     */
    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    public boolean isOpened() {
        return camera().isOpened();
    }

    /**
     * Starts the preview; refused while the controller is disabled.
     */
    public boolean start() {
        if (!enabled) {
            return false;
        }
        surfaceRenderer.start();
        return true;
    }

    public void stop() {
        surfaceRenderer.stop();
    }

    public void pause() {
        surfaceRenderer.pause();
    }

    public void resume() {
        surfaceRenderer.resume();
    }

    /**
     * The lighter pause while the app is in the background: the camera stays open and only the
     * drawing of its frames stops, until resumeFromBackground.
     */
    public void pauseOnBackground() {
        surfaceRenderer.pauseRendering();
    }

    public void resumeFromBackground() {
        if (enabled) {
            surfaceRenderer.resumeRendering();
        }
    }

    /**
     * A disabled controller starts no preview and draws no camera frames.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled) {
            surfaceRenderer.resumeRendering();
        } else {
            surfaceRenderer.pauseRendering();
        }
    }

    public void capture(CaptureRequest request) {
        surfaceRenderer.capture(request);
    }

    public void setZoom(float zoom) {
        camera().setZoom(zoom);
    }

    /**
     * Focuses on a tapped point of a width x height view; a newer tap replaces one still waiting.
     */
    public void setCenterPoint(Point point, int width, int height) {
        camera().focusAt(point, width, height);
    }

    /**
     * Focuses on a point of a width x height view and locks exposure there.
     */
    public void setFocusPoint(Point point, int width, int height) {
        camera().focusAtLocked(point, width, height);
    }

    public void setFlash(boolean on) {
        camera().setFlashMode(on);
    }

    public void setMirror(boolean mirror) {
        surfaceRenderer.setPreviewMirror(mirror);
    }

    /**
     * Camera2 only; whiteBalance is one of Camera2Controller's white-balance names.
     */
    public void setWhiteBalance(boolean lock, String whiteBalance) {
        CameraApi camera = camera();
        if (camera instanceof Camera2Controller) {
            ((Camera2Controller) camera).doSetWhiteBalance(lock, whiteBalance);
        }
    }

    /**
     * While locked, the pipeline's direction detectors report upright portrait instead of
     * following the phone's orientation sensor.
     */
    public void setOrientationLock(boolean locked) {
        DirectionDetectorFactory.setOrientationLocked(locked);
    }

    public void setFrameCallback(ExtendedImageProvider.FrameCallback callback) {
        provider().setFrameCallback(callback);
    }

    /**
     * The camera's value for key as text, or null when it has none.
     */
    public String getParameter(String key) {
        Object value = camera().getParameter(key);
        return value == null ? null : String.valueOf(value);
    }

    public void setParameter(String key, Object value) {
        camera().setParameter(key, value);
    }
}
