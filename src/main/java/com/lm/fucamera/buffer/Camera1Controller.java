/*
 * Drives one android.hardware.Camera through BaseCamera's do* hooks. doOpenCamera picks the first
 * camera of the wanted facing, sets preview and picture sizes and NV21 format, and publishes the
 * open's mirror, rotation, size and format to FrameInfoManager. doStartPreview then binds a fresh
 * SurfaceTexture and, unless flash is asked for, feeds NV21 frames from one reused buffer to
 * pictureListener. doOpenRequest chains the two steps. Every open begins by releasing the camera
 * held before, so one Camera object is held at a time. State, previewing, previewSize and the
 * listeners are fields shared with BaseCamera.
 */
package com.lm.fucamera.buffer;

import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.lm.camerabase.common.CameraSettings;
import com.lm.camerabase.common.FrameInfoManager;
import com.lm.camerabase.event.EventBus;
import com.lm.camerabase.event.PooledEvent;
import com.lm.camerabase.utils.BitmapTextures;
import com.lm.camerabase.utils.LogUtils;
import com.lm.fucamera.camera.CameraInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The camera controller on the old android.hardware.Camera API, for devices where Camera2 is not
 * used. It keeps BaseCamera's conventions: every call runs on its own "camera_v1" handler thread,
 * frontCamera records the facing (true for front), sensorOrientation holds the sensor orientation, and cameraId
 * carries the result code of the last open (0, 1001 no permission, 1005 failure) or preview start
 * (0, 2001 failure, 2002 no camera).
 */
public class Camera1Controller extends BaseCamera {

    static final String TAG = "CameraV1";

    /**
     * The holder class is loaded on the first getInstance call, so the instance and its thread are
     * created lazily, and only once.
     */
    private static class InstanceHolder {
        static final Camera1Controller INSTANCE = new Camera1Controller();
    }

    public static Camera1Controller getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private Camera camera;
    /**
     * A new key for each successful open. FrameInfoManager gets this open's mirror, rotation, size
     * and format under it, and getRawParameters returns it. Release sets it to null. It is
     * volatile so readers on other threads see each change.
     */
    private volatile Object cameraToken = null;
    private byte[] previewBuffer;

    private Camera1Controller() {
        HandlerThread handlerThread = new HandlerThread("camera_v1");
        handlerThread.start();
        // All camera work goes through this handler, so its calls run one at a time on the
        // camera_v1 thread.
        handler = new CameraHandler(handlerThread.getLooper());
    }

    @Override
    protected void doOpenCamera(Object params) {
        EventBus.getInstance().getPublisher().post(PooledEvent.obtain(5));
        Object[] args = (Object[]) params;
        CameraParams cameraParams = (CameraParams) args[0];
        PictureCallback callback = (PictureCallback) args[1];
        // Frees any camera still held, since a second open of a device already held by this
        // process fails.
        doReleaseInternal();
        boolean front = cameraParams.isSmoothEnabled();
        int facing = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        int id = -1;
        // The first camera whose facing matches wins. If none matches, id stays -1, camera stays
        // null after the release, and the failure branch runs.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                id = i;
                break;
            }
        }
        try {
            if (id != -1) {
                camera = Camera.open(id);
            }
        } catch (RuntimeException e) {
            LogUtils.e(TAG, "open camera exception ", e);
            // Camera.open throws a RuntimeException when the device is in use or cannot be
            // reached, and that is handled like finding no camera.
            camera = null;
        }
        if (camera == null) {
            // reportOpenFailure returning 0 gives code 1001; any other value gives 1005.
            cameraId = reportOpenFailure() == 0 ? 1001 : 1005;
            state = CameraState.UNOPEN;
            EventBus.getInstance().getPublisher().post(PooledEvent.obtain(7));
            if (callback != null) {
                callback.onFailed(cameraId);
            }
            if (openCallback != null) {
                openCallback.onStatus(OpenCallback.ERROR_DISABLED, this);
            }
            return;
        }

        frontCamera = front;
        sensorOrientation = info.orientation;
        Camera.Parameters parameters = camera.getParameters();
        // The preview size comes from the driver's supported list. The picture size is then chosen
        // near it, so both have about the same shape.
        previewSize = cameraParams.chooseSize(front, toPoints(parameters.getSupportedPreviewSizes()));
        if (previewSize != null) {
            parameters.setPreviewSize(previewSize.x, previewSize.y);
            pictureSize = cameraParams.chooseSizeNear(front, toPoints(parameters.getSupportedPictureSizes()), previewSize);
        }
        if (pictureSize == null) {
            pictureSize = previewSize;
        }
        if (pictureSize != null) {
            parameters.setPictureSize(pictureSize.x, pictureSize.y);
        }
        parameters.setPreviewFormat(ImageFormat.NV21);
        camera.setParameters(parameters);
        faceDetectionEnabled = parameters.getSupportedFlashModes() != null;

        cameraId = 0;
        // Set only after the parameters were applied, so FrameInfoManager never gets a key for a
        // half-configured open.
        cameraToken = new Object();
        cameraParameters = cameraParams;
        state = CameraState.OPENED;
        FrameInfoManager.getInstance().setObjectMirror(cameraToken, frontCamera);
        FrameInfoManager.getInstance().setMirror(frontCamera);
        FrameInfoManager.getInstance().setRotation(sensorOrientation);
        FrameInfoManager.getInstance().setObjectRotation(cameraToken, sensorOrientation);
        if (previewSize != null) {
            FrameInfoManager.getInstance().setObjectSize(cameraToken, new CameraSettings.Dimension(previewSize.x, previewSize.y));
            FrameInfoManager.getInstance().setWidth(previewSize.x);
            FrameInfoManager.getInstance().setHeight(previewSize.y);
        }
        FrameInfoManager.getInstance().setPixelFormat(ImageFormat.NV21);
        FrameInfoManager.getInstance().setObjectFormat(cameraToken, ImageFormat.NV21);
        EventBus.getInstance().getPublisher().post(PooledEvent.obtain(8));
        if (callback != null) {
            callback.onPicture(this, buildCameraInfo());
        }
        EventBus.getInstance().getPublisher().post(PooledEvent.obtain(6));
    }

    @Override
    protected int doStartPreview(CaptureRequest2 req) {
        EventBus.getInstance().getPublisher().post(PooledEvent.obtain(10, getPreviewSize()));
        if (camera == null) {
            cameraId = 2002;
        } else {
            // Held for the whole setup, so no other thread sees surfaceTexture while it is being
            // replaced.
            synchronized (textureLock) {
                try {
                    if (CameraState.PREVIEW == state) {
                        // A preview already running is stopped before its texture is released and
                        // replaced.
                        doStopPreview();
                    }
                    if (surfaceTexture != null) {
                        surfaceTexture.release();
                    }
                    // Without a texture preview the frames still need a SurfaceTexture to go to;
                    // NV21 copies come through the preview callback.
                    surfaceTexture = new SurfaceTexture(BitmapTextures.genTextureId());
                    // Detaching right after creation leaves the texture free to be attached later
                    // to a GL context on another thread.
                    surfaceTexture.detachFromGLContext();
                    glThread = null;
                    camera.setPreviewTexture(surfaceTexture);
                    if (!req.needFlash) {
                        // NV21 takes 12 bits per pixel, so width * height * 3 / 2 bytes. For
                        // example, 1280 x 720 needs 1,382,400 bytes.
                        previewBuffer = new byte[previewSize.x * previewSize.y * 3 / 2];
                        camera.addCallbackBuffer(previewBuffer);
                        camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
                            @Override
                            public void onPreviewFrame(byte[] data, Camera cam) {
                                // Stamped before the listener runs, so getFrameTimestamp reports
                                // when the last frame arrived, even if handling it takes a while.
                                lastTimestamp = SystemClock.elapsedRealtime();
                                synchronized (callbackLock) {
                                    if (pictureListener == null) {
                                        onNoPreviewFrame();
                                    } else {
                                        pictureListener.onPictureData(data);
                                    }
                                }
                                // Hands the single buffer back to the camera. Until this runs, the
                                // camera has no buffer to fill, and the frames that arrive
                                // meanwhile are dropped.
                                cam.addCallbackBuffer(data);
                            }
                        });
                    }
                    camera.startPreview();
                    cameraId = 0;
                } catch (Exception e) {
                    LogUtils.e(TAG, "camera start preview exception ", e);
                    cameraId = 2001;
                }
            }
        }
        // The preview state and the texture listener are only touched on success. Failure codes
        // 2001 and 2002 post the failure event instead.
        if (cameraId == 0) {
            state = CameraState.PREVIEW;
            previewing = true;
            synchronized (listenerLock) {
                TextureListener listener = textureListenerRef == null ? null : textureListenerRef.get();
                if (listener != null) {
                    listener.onFrameAvailable(surfaceTexture);
                }
            }
        } else {
            EventBus.getInstance().getPublisher().post(PooledEvent.obtain(12));
        }
        // The result goes to the request's listener as cameraId. The return value is 0 in every
        // case.
        if (req != null && req.listener != null) {
            req.listener.onResult(cameraId);
        }
        // Waiters on textureLock are woken after every start attempt, whether it succeeded or
        // failed.
        textureReleased = false;
        synchronized (textureLock) {
            textureLock.notifyAll();
        }
        EventBus.getInstance().getPublisher().post(PooledEvent.obtain(11));
        return 0;
    }

    @Override
    protected void doOpenRequest(CameraParams params, CaptureRequest2 req, PictureCallback callback) {
        // Reopens when new parameters are given or nothing is open. Null parameters reuse the last
        // ones. The open gets no callback, so this method reports to the caller only once, below.
        if (params != null || !isOpened()) {
            doOpenCamera(new Object[]{params == null ? cameraParameters : params, null});
        }
        if (isOpened()) {
            doStartPreview(req);
        }
        if (callback != null) {
            if (isOpened() && cameraId == 0) {
                callback.onPicture(this, buildCameraInfo());
            } else {
                callback.onFailed(cameraId);
            }
        }
    }

    @Override
    protected void doStopPreview() {
        if (camera != null && previewing) {
            // The frame callback is removed before stopping, so no frame reaches pictureListener
            // after the stop.
            camera.setPreviewCallbackWithBuffer(null);
            camera.stopPreview();
            previewing = false;
            // Does nothing unless a preview is running. Otherwise the state becomes PAUSE and the
            // camera stays open.
            state = CameraState.PAUSE;
        }
    }

    @Override
    protected void doTakePicture(final PreviewCallback callback) {
        if (camera == null || !previewing) {
            callback.onError(new Exception("camera is not previewing"));
            return;
        }
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                callback.onFrame(data, ImageFormat.JPEG, Camera1Controller.this);
                // The legacy API stops the preview after takePicture, so it is started again once
                // the JPEG bytes are handed on.
                cam.startPreview();
            }
        });
    }

    /**
     * Focuses and meters on a square around (x, y), given in width x height view coordinates; the
     * driver's areas are in the sensor's own -1000..1000 coordinates (toSensorPoint).
     */
    @Override
    protected void doFocus(float x, float y, int width, int height, boolean forceFocus, boolean isTap, boolean isAELock) {
        if (camera == null || width <= 0 || height <= 0) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        PointF point = toSensorPoint(x, y, width, height);
        // Maps a 0..1 fraction onto -1000..1000. For example, 0.5 gives 0, the centre.
        int cx = (int) (point.x * 2000 - 1000);
        int cy = (int) (point.y * 2000 - 1000);
        // A 200-unit square around the point, clamped to the sensor range. For example, cx 960
        // gives a right edge of 1060, which is clamped to 1000.
        Rect area = new Rect(clamp(cx - 100, -1000, 1000), clamp(cy - 100, -1000, 1000),
                clamp(cx + 100, -1000, 1000), clamp(cy + 100, -1000, 1000));
        // 1000 is the highest weight a Camera.Area takes.
        List<Camera.Area> areas = Collections.singletonList(new Camera.Area(area, 1000));
        // Focus and metering areas are each set only when the driver supports at least one area of
        // that kind.
        if (parameters.getMaxNumFocusAreas() > 0) {
            parameters.setFocusAreas(areas);
        }
        if (parameters.getMaxNumMeteringAreas() > 0) {
            parameters.setMeteringAreas(areas);
        }
        camera.setParameters(parameters);
        // Triggers one autofocus scan with no callback. The areas set just above take effect for
        // it.
        camera.autoFocus(null);
    }

    @Override
    protected void doSetFlashMode(boolean on) {
        if (camera == null || !faceDetectionEnabled) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
    }

    @Override
    protected void doSetFocusMode(boolean enable) {
        doSetFlashMode(enable);
    }

    @Override
    protected void doSetFaceDetection(boolean enable) {
        faceDetectionEnabled = enable;
    }

    @Override
    protected void doFaceDetect() {
    }

    @Override
    protected void doStopFaceDetect() {
    }

    @Override
    protected void doSetParameters(Object params) {
    }

    @Override
    protected void doReleaseInternal() {
        // Cleared first, so a reader of getRawParameters never gets the key of a camera that is
        // being closed.
        cameraToken = null;
        doStopPreview();
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void doSetWhiteBalance(boolean lock, String whiteBalance) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        // The AWB lock is changed only where supported. A mode missing from the supported list
        // leaves the current one in place.
        if (parameters.isAutoWhiteBalanceLockSupported()) {
            parameters.setAutoWhiteBalanceLock(lock);
        }
        List<String> modes = parameters.getSupportedWhiteBalance();
        if (modes != null && modes.contains(whiteBalance)) {
            parameters.setWhiteBalance(whiteBalance);
        }
        camera.setParameters(parameters);
    }

    @Override
    protected void notifyUnsupported() {
        if (openCallback != null) {
            openCallback.onStatus(OpenCallback.ERROR_UNKNOWN, this);
        }
    }

    @Override
    public Object getRawParameters() {
        return cameraToken;
    }

    @Override
    public long getFrameTimestamp() {
        return lastTimestamp;
    }

    @Override
    public Map<String, Object> getParameters(String... key) {
        return null;
    }

    @Override
    public Object getParameter(String key) {
        return null;
    }

    @Override
    public void setZoom(float factor) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.isZoomSupported()) {
            // Scales the factor onto the driver's zoom steps and keeps the result within 0..max.
            // For example, with max 60, 0.5 gives 30 and 1.5 is clamped to 60.
            parameters.setZoom(clamp((int) (factor * parameters.getMaxZoom()), 0, parameters.getMaxZoom()));
            camera.setParameters(parameters);
        }
    }

    @Override
    public boolean isZoomSupported() {
        // Reads fresh parameters on each call. Returns false while no camera is open.
        return camera != null && camera.getParameters().isZoomSupported();
    }

    @Override
    public boolean isZslSupported() {
        return false;
    }

    @Override
    public boolean isFaceDetectionSupported() {
        // A driver limit of zero detectable faces means no hardware face detection.
        return camera != null && camera.getParameters().getMaxNumDetectedFaces() > 0;
    }

    @Override
    public boolean isOpened() {
        return camera != null;
    }

    private CameraInfo buildCameraInfo() {
        CameraInfo cameraInfo = new CameraInfo();
        cameraInfo.opened = frontCamera;
        cameraInfo.frontCamera = frontCamera;
        cameraInfo.previewSize = previewSize;
        cameraInfo.pictureSize = pictureSize;
        cameraInfo.hqSupported = pictureSize != null;
        cameraInfo.faceDetectionEnabled = faceDetectionEnabled;
        cameraInfo.faceDetectionSupported = isFaceDetectionSupported();
        cameraInfo.orientation = sensorOrientation;
        cameraInfo.previewing = previewing;
        // Built only after a successful open, so ready is set to true.
        cameraInfo.ready = true;
        return cameraInfo;
    }

    private static List<Point> toPoints(List<Camera.Size> sizes) {
        List<Point> points = new ArrayList<>();
        // A null size list from the driver gives an empty list, so the size choosers always get a
        // list to work on.
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                points.add(new Point(size.width, size.height));
            }
        }
        return points;
    }
}
