/*
 * Abstract camera interface shared by the controllers, together with the parameter keys and
 * callback types they use. `createInstance` returns the Camera2 or Camera1 controller singleton
 * according to `CameraConfig.USE_CAMERA2`. Callers open the camera, start the preview, then focus
 * or take pictures through these methods, and get results back through the nested callback
 * interfaces.
 */
package com.lm.fucamera.buffer;

import android.graphics.Point;

import com.lm.camerabase.config.CameraConfig;
import com.lm.fucamera.camera.CameraInfo;

import java.util.Map;

public abstract class CameraApi {
    public static final String PICTURE_WITH_VIDEO_TYPE = "fu_camera_picture_with_video_type";
    /**
     * Read once when the class initializes, so every `createInstance` call in a process picks the
     * same controller type.
     */
    public static final boolean USE_NEW_CAMERA = CameraConfig.USE_CAMERA2;
    public static final String PICTURE_SIZE_KEY = "fu_camera_picture_size";
    /**
     * The exposure bar's level, the exposure in EV x 100 (85 is +0.85 EV).
     */
    public static final String EXPOSURE_KEY = "fu_camera_exposure";
    public static final boolean DEFAULT_FLAG = CameraConfig.DEFAULT_FLAG;

    /**
     * Returns the shared instance from the chosen controller's `getInstance` rather than creating
     * a new object.
     */
    public static CameraApi createInstance() {
        if (USE_NEW_CAMERA) {
            return Camera2Controller.getInstance();
        }
        return Camera1Controller.getInstance();
    }

    public CameraApi() {
    }

    public abstract Map<String, Object> getParameters(String... key);


    public abstract void focusAt(Point p, int cameraId, int rotation);

    public abstract void openWithCallback(PictureCallback callback, CameraParams params);

    public abstract void setOpenCallback(CameraApi.OpenCallback callback);

    public abstract void takePicture(CameraApi.PreviewCallback callback);

    public abstract void startPreview(CameraApi.ZoomListener listener);

    public abstract void open(CameraParams params, PictureCallback callback);

    public abstract void release();

    public abstract void focusAtLocked(Point p, int cameraId, int rotation);

    public abstract void setZoom(float zoom);

    public abstract boolean isZoomSupported();

    public abstract boolean isZslSupported();

    public abstract boolean isFaceDetectionSupported();

    public abstract CameraParams getCameraParameters();

    public abstract boolean isFrontCamera();

    public abstract boolean isPreviewing();

    public abstract int getSensorOrientation();

    public abstract Point getPreviewSize();

    public abstract Point getPictureSize();

    public abstract void setFlashMode(boolean on);

    public abstract void setFocusMode(boolean on);

    public abstract Object getParameter(String key);

    public abstract void setWhiteBalance(boolean lock, String whiteBalance);

    public abstract void setFaceDetectionEnabled(boolean enable);

    public abstract boolean isOpened();

    /** 根据参数描述，设置照像机相关参数，见 setParameters */
    public abstract void setParameter(String key, Object value);

    public abstract void startFaceDetection();

    public abstract void stopFaceDetection();

    public abstract void stopPreview();

    /** 设置照像机参数值 Key value 对的方式设置*/
    public abstract void setParameters(Map<String, Object> params);

    public interface PictureCallback {
        void onPicture(CameraApi camera, CameraInfo cameraInfo);

        /**
         * Receives a failure code; the codes in `CameraErrorCodes` use this int form.
         */
        void onFailed(int failCode);
    }

    public interface PreviewCallback {
        int FRAME_CODE = 42;

        int FRAME_BUFFER_SIZE = 256;

        void onFrame(byte[] data, int length, CameraApi camera);

        void onError(Exception e);
    }

    public interface ZoomListener {
        void onResult(int code);
    }

    /**
     * Negative codes report open failures; `rescode` carries one of these values or another status
     * from the controller.
     */
    public interface OpenCallback {
        int ERROR_UNKNOWN = -1;
        int ERROR_CAMERA_IN_USE = -2;
        int ERROR_NO_PERMISSION = -3;
        int ERROR_DISABLED = -4;

        void onStatus(int rescode, CameraApi camera);
    }
}
