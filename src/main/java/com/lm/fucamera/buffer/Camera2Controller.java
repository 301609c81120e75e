/*
 * Drives one device camera through the android.hardware.camera2 API as a process-wide singleton.
 * Opening picks the first front- or back-facing camera in the id list, reads its characteristics,
 * chooses preview, picture and frame-rate settings, and blocks until the device reports open.
 * Starting a preview builds a capture session holding either a SurfaceTexture or a YUV
 * ImageReader, plus a JPEG ImageReader, and again blocks until the session is configured. One
 * shared CaptureRequest.Builder is edited by the flash, white-balance, zoom, focus and exposure
 * methods, and all but doSetFaceDetection resend it as the repeating preview request. Taking a
 * picture runs a small AF/AE state machine in previewCallback before doStillCapture sends a JPEG
 * request, whose bytes arrive in pictureImageListener. Outcomes are reported through cameraId
 * codes (0 for success), callbacks and numbered EventBus events.
 */
package com.lm.fucamera.buffer;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.util.Range;
import android.util.Rational;
import android.view.Surface;

import com.lm.camerabase.app.AppContextHolder;
import com.lm.camerabase.common.CameraSettings;
import com.lm.camerabase.common.FrameInfoManager;
import com.lm.camerabase.event.EventBus;
import com.lm.camerabase.event.PooledEvent;
import com.lm.camerabase.utils.BitmapTextures;
import com.lm.camerabase.utils.ExceptionReporter;
import com.lm.camerabase.utils.JniEntry;
import com.lm.camerabase.utils.LogUtils;
import com.lm.fucamera.camera.CameraInfo;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

/**
 * <p/>
 * Camera api for {@link android.os.Build.VERSION_CODES#LOLLIPOP}
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class Camera2Controller extends BaseCamera {

    static final String TAG = "CameraV2";

    /**
     * Public white-balance names accepted by doSetWhiteBalance; they are the keys of
     * whiteBalanceModes.
     */
    public static final String WHITE_BALANCE_AUTO = "auto";

    public static final String WHITE_BALANCE_INCANDESCENT = "incandescent";

    public static final String WHITE_BALANCE_FLUORESCENT = "fluorescent";

    public static final String WHITE_BALANCE_WARM_FLUORESCENT = "warm-fluorescent";

    public static final String WHITE_BALANCE_DAYLIGHT = "daylight";

    public static final String WHITE_BALANCE_CLOUDY_DAYLIGHT = "cloudy-daylight";

    public static final String WHITE_BALANCE_TWILIGHT = "twilight";

    public static final String WHITE_BALANCE_SHADE = "shade";

    /**
     * Fraction of the shorter active-array side that doFocus uses as the half-size of its metering
     * square. For a 4000x3000 array it gives 600, so the square spans up to 1200 pixels each way.
     */
    private static final float ZOOM_AREA_RATIO = .20f;

    /**
     * States of the picture sequence run by previewCallback. STATE_IDLE makes it ignore results;
     * doTakePicture, the callback itself and doStillCapture move between the others and back to
     * idle.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_WAITING_AF = 1;
    private static final int STATE_WAITING_AE = 2;
    private static final int STATE_AE_READY = 3;
    /**
     * True from the moment doStartPreview begins creating a session until finishStartPreview. A
     * second start inside that window is answered with 2004 and changes nothing.
     */
    private boolean previewStarting;

    /**
     * The JVM builds the single instance when this holder is first touched, which is on the first
     * getInstance call, and it serialises class initialisation.
     */
    private static class InstanceHolder {
        static final Camera2Controller INSTANCE = new Camera2Controller();
    }

    public static Camera2Controller getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Set only by onOpened and cleared on disconnect, error or release; isOpened and most control
     * methods test it before they touch the builder or session.
     */
    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;
    /**
     * Preview builder shared by all control methods. doStartPreview recreates it from
     * TEMPLATE_PREVIEW, so settings made earlier are dropped; only the fps range and exposure
     * compensation are set again.
     */
    private CaptureRequest.Builder requestBuilder;
    /**
     * Last built repeating request. setZoom reads the current crop region from it, and setZoom and
     * doFocus treat a null value as no preview set up.
     */
    private CaptureRequest previewRequest;
    /**
     * Sensor active-array rectangle in pixels; crop regions and metering rectangles are expressed
     * in these coordinates and bounded by it.
     */
    private Rect activeArraySize;
    /**
     * Stays 0 when the camera reports no maximum digital zoom, and then setZoom rejects every
     * factor.
     */
    private float maxZoom = 0;
    /**
     * The exposure compensation in the camera's steps, kept for the preview requests to come.
     */
    private int exposureCompensation;
    /**
     * Null when the camera does not report them, in which case doSetParameters ignores exposure
     * requests.
     */
    private Range<Integer> compensationRange;
    private Rational compensationStep;

    /**
     * Preview target when the CaptureRequest2 does not set needFlash; it is recreated on each
     * preview start and closed on release.
     */
    private ImageReader yuvImageReader = null;

    /**
     * Current state of the picture state machine; see the STATE_ constants.
     */
    private int mState = STATE_IDLE;

    /**
     * Maps the public white-balance names to Camera2 AWB modes. Any name not in this map is
     * treated as auto by doSetWhiteBalance.
     */
    private Map<String, Integer> whiteBalanceModes = new HashMap<String, Integer>() {
        {
            put(WHITE_BALANCE_AUTO, CaptureRequest.CONTROL_AWB_MODE_AUTO);
            put(WHITE_BALANCE_INCANDESCENT, CaptureRequest.CONTROL_AWB_MODE_INCANDESCENT);
            put(WHITE_BALANCE_FLUORESCENT, CaptureRequest.CONTROL_AWB_MODE_FLUORESCENT);
            put(WHITE_BALANCE_WARM_FLUORESCENT, CaptureRequest.CONTROL_AWB_MODE_WARM_FLUORESCENT);
            put(WHITE_BALANCE_DAYLIGHT, CaptureRequest.CONTROL_AWB_MODE_DAYLIGHT);
            put(WHITE_BALANCE_CLOUDY_DAYLIGHT, CaptureRequest.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT);
            put(WHITE_BALANCE_TWILIGHT, CaptureRequest.CONTROL_AWB_MODE_TWILIGHT);
            put(WHITE_BALANCE_SHADE, CaptureRequest.CONTROL_AWB_MODE_SHADE);
        }
    };

    /**
     * Field initialisers, backgroundThread among them, run before this body, so the thread already
     * exists here. Device and session callbacks go to cameraHandler on this thread, which is what
     * releases the waits in doOpenCamera and doStartPreview; a caller blocked on this same thread
     * would never be released.
     */
    private Camera2Controller() {
        initCameraThread();
        releasing = true;
        backgroundThread.start();
        cameraHandler = new Handler(backgroundThread.getLooper());
    }

    private void initCameraThread() {
        // The handler is installed from inside run, on the new thread itself. Each uncaught
        // exception raises captureCount, and while the count stays below 5 a fresh thread is
        // started whose CameraHandler replaces handler.
        HandlerThread handlerThread = new HandlerThread("camera_v2") {
            @Override
            public void run() {
                setUncaughtExceptionHandler(new UncaughtExceptionHandler() {
                    @Override
                    public void uncaughtException(Thread t, Throwable e) {
                        captureCount++;
                        LogUtils.e(TAG, "uncaughtException, reInitCount: " + captureCount + " t: " + t, e);
                        if (captureCount < 5)
                            initCameraThread();
                    }
                });
                super.run();
            }
        };
        handlerThread.start();
        handler = new CameraHandler(handlerThread.getLooper());
    }

    /**
     * A new object is made for each successful open and serves as the FrameInfoManager key for
     * that open. It is volatile so that a read on another thread sees the latest open or release.
     */
    private volatile Object cameraToken = null;

    /**
     * True only when the lens reports a positive minimum focus distance. doTakePicture then sends
     * an AF trigger before capturing; otherwise it captures at once.
     */
    private boolean supportsFocus;
    /**
     * Null when no range fits the quality level, and the preview then leaves the AE target fps to
     * the template.
     */
    private Range<Integer> fpsRange = null;

    /**
     * Expects params as Object[]{CameraParams, PictureCallback}. It runs synchronously: it closes
     * any open camera first, returns only after an open callback or a failure, and reports through
     * doOpenRequest. isSmoothEnabled true selects the first front-facing id, false the first
     * back-facing one.
     */
    @Override
    public void doOpenCamera(Object params) {
        EventBus.getInstance().getPublisher().post(PooledEvent.obtain(5));
        Object[] rst = (Object[]) params;
        CameraParams cameraParams = (CameraParams) rst[0];
        final PictureCallback callback = (PictureCallback) rst[1];
        doReleaseInternal();
        boolean useFrontFace = cameraParams.isSmoothEnabled();
        LogUtils.i(TAG, "useFrontFace: " + useFrontFace + ", tid: " + Thread.currentThread().getId());

        //3、set the parameter to camera
        final CameraManager manager = (CameraManager) AppContextHolder.getContext().getSystemService(Context.CAMERA_SERVICE);
        // Stays empty when no camera has the wanted facing or the id list throws; that case is
        // reported below as a failed open.
        String cameraIdTemp = "";
        CameraCharacteristics characteristics = null;
        try {
            String[] camera_list = manager.getCameraIdList();
            for (String camera_idTemp : camera_list) {
                // The loop breaks on a match, so whenever cameraIdTemp is set, characteristics
                // holds the chosen camera's values.
                characteristics = manager.getCameraCharacteristics(camera_idTemp);
                Integer lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (useFrontFace) {
                    if (lensFacing != null && lensFacing == CameraCharacteristics.LENS_FACING_FRONT) {
                        cameraIdTemp = camera_idTemp;
                        // frontCamera records the facing: true for front, false for back. It is passed
                        // on as the mirror flag.
                        frontCamera = true;
                        break;
                    }
                } else {
                    if (lensFacing != null && lensFacing == CameraCharacteristics.LENS_FACING_BACK) {
                        cameraIdTemp = camera_idTemp;
                        frontCamera = false;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "getCameraCharacteristics exception ", e);
            cameraIdTemp = "";
        }
        if (cameraIdTemp.isEmpty()) {
            doOpenRequest(false, cameraParams, callback);
            return;
        }

        // faceDetectionEnabled holds flash availability, with null read as false. The flash,
        // white-balance and face-detection methods and isZoomSupported all test it.
        Boolean available = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        faceDetectionEnabled = available == null ? false : available;

        Integer integer = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        // sensorOrientation holds the sensor orientation in degrees, with null read as 0. It is used as the
        // frame rotation and by doFocus.
        sensorOrientation = integer == null ? 0 : integer;
        LogUtils.i(TAG, "mDisplayRotate = " + sensorOrientation);
        Float maxDigitalZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        if (maxDigitalZoom != null) {
            maxZoom = maxDigitalZoom;
        }
        LogUtils.i(TAG, "maxZoom = " + maxZoom);


        Float lensInfoMinFocusDistance = characteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
        int lensInfo = 0;
        if (lensInfoMinFocusDistance == null) {
            lensInfo = 0;
        } else {
            // intValue truncates, so any distance below 1 (for example 0.5) gives 0; lensInfo is
            // only logged, focus support is read from the raw distance.
            lensInfo = lensInfoMinFocusDistance.intValue();
        }
        LogUtils.i(TAG, "lensInfoMinFocusDistance = " + lensInfo);

        supportsFocus = lensInfoMinFocusDistance != null && lensInfoMinFocusDistance > 0;

        activeArraySize =
                characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        compensationRange = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
        compensationStep = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP);

        //3.1、preview size
        StreamConfigurationMap configs = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        // Preview sizes are the SurfaceTexture output sizes. A null array leaves previewSizes null
        // for chooseSize, and a null choice keeps the previous previewSize.
        android.util.Size[] supportPreviewSizes = configs.getOutputSizes(SurfaceTexture.class);
        List<Point> previewSizes = null;
        if (supportPreviewSizes != null) {
            previewSizes = new ArrayList<>(supportPreviewSizes.length);
            for (android.util.Size size : supportPreviewSizes) {
                previewSizes.add(new Point(size.getWidth(), size.getHeight()));
            }
        }
        Point pBestPreviewSize = cameraParams.chooseSize(frontCamera, previewSizes);
        if (pBestPreviewSize != null) {
            previewSize = pBestPreviewSize;
            LogUtils.i(TAG, "preview size " + previewSize.toString());
        }

        Range<Integer>[] ranges = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
        // Example: with quality 30 and ranges [15,15], [7,30], [24,30] and [30,30], chooseFpsRange
        // returns [30,30].
        fpsRange = chooseFpsRange(cameraParams.getQuality(), ranges);
        //3.3 regions
        Integer maxAERegions = characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE);
        // When AE or AF regions are unreported, the count stays 0, and doFocus then returns
        // without doing anything.
        if (maxAERegions != null)
            mMaxAERegions = maxAERegions;
        Integer maxAFRegions = characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
        if (maxAFRegions != null)
            mMaxAFRegions = maxAFRegions;
        LogUtils.i(TAG, "mMaxAERegions = " + mMaxAERegions + " ; mMaxAFRegions = " + mMaxAFRegions);

        //3.2、picture size choose，choose the matched preview size
        android.util.Size[] supportJpegSizes = configs.getOutputSizes(ImageFormat.JPEG);
        List<Point> pictureSizes = null;
        // JPEG sizes are gathered only when a preview size was chosen, since both picture choices
        // compare against it.
        if (pBestPreviewSize != null && supportJpegSizes != null) {
            pictureSizes = new ArrayList<>(supportJpegSizes.length);
            for (android.util.Size size : supportJpegSizes) {
                pictureSizes.add(new Point(size.getWidth(), size.getHeight()));
            }
        }


        Point pBestPictureSize = null;
        if (pictureSizes != null && pBestPreviewSize != null) {
            pBestPictureSize = cameraParams.chooseSizeNear(frontCamera, pictureSizes, pBestPreviewSize);
        }
        // Fallback order: first the size near the preview from CameraParams, then the smallest
        // exact-aspect size wider than the preview, then the preview size itself.
        if (pBestPictureSize == null) {
            //find the size equal to previewsize, at least have same aspect ratio
            pBestPictureSize = chooseAspectMatchedSize(pictureSizes);
        }
        if (pBestPictureSize != null) {
            pictureSize = pBestPictureSize;
            LogUtils.i(TAG, "picture size " + pictureSize.toString());
        } else {
            pictureSize = previewSize;
        }

        // A reader left from an earlier open is closed before a new one is made for this picture
        // size. maxImages 2 limits how many JPEGs can be held at once, which is why
        // pictureImageListener closes each image.
        if (pictureReader != null) {
            pictureReader.close();
            pictureReader = null;
        }
        pictureReader = ImageReader.newInstance(pictureSize.x,
                pictureSize.y, ImageFormat.JPEG, /*maxImages*/2);
        pictureReader.setOnImageAvailableListener(pictureImageListener, handler);

        // Starts with no permits, so the acquire below blocks until a callback or the catch sets
        // cameraId and releases it: 0 when opened, 1005 on disconnect or error, 1002 when
        // openCamera threw.
        final Semaphore semaphore = new Semaphore(0);
        try {
            manager.openCamera(cameraIdTemp, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(@NonNull CameraDevice camera) {
                    LogUtils.i(TAG, "open camera onOpened ");
                    cameraDevice = camera;
                    cameraId = 0;
                    semaphore.release();
                }

                @Override
                public void onDisconnected(@NonNull CameraDevice camera) {
                    LogUtils.e(TAG, "open camera  onDisconnected");
                    camera.close();
                    cameraDevice = null;
                    cameraId = 1005;
                    semaphore.release();
                }

                @Override
                public void onError(@NonNull CameraDevice camera, int error) {
                    LogUtils.e(TAG, "open camera on error");
                    camera.close();
                    cameraDevice = null;
                    cameraId = 1005;
                    semaphore.release();
                }
            }, cameraHandler);
        } catch (Exception e) {
            LogUtils.e(TAG, "open camera exception ", e);
            cameraId = 1002;
            semaphore.release();
        }
        try {
            LogUtils.i(TAG, "handleOpenCamera start");
            semaphore.acquire();
        } catch (InterruptedException e) {
            LogUtils.e(TAG, "handleOpenCamera exeption");
        } finally {
            LogUtils.e(TAG, "handleOpenCamera finish");
        }

        // Success is judged from cameraId alone, which only onOpened sets to 0.
        doOpenRequest(cameraId == 0, cameraParams, callback);
    }

    /**
     * Publishes the result of an open. On success a new cameraToken keys the per-object frame info
     * for this open. On failure cameraId becomes 1001 when reportOpenFailure() returns 0 (no camera
     * permission), otherwise 1005. Events 8, 9 and 6 are posted either way.
     */
    private void doOpenRequest(boolean sucess, CameraParams params, PictureCallback callback) {
        // Facing, rotation, size and NV21 format are written both globally and under the new
        // token, so readers keyed by the token describe this open.
        if (sucess) {
            cameraToken = new Object();
            state = CameraState.OPENED;
            cameraParameters = params;
            FrameInfoManager.getInstance().setObjectMirror(cameraToken, frontCamera);
            FrameInfoManager.getInstance().setMirror(frontCamera);
            FrameInfoManager.getInstance().setRotation(sensorOrientation);
            FrameInfoManager.getInstance().setObjectRotation(cameraToken, sensorOrientation);
            FrameInfoManager.getInstance().setObjectSize(cameraToken, new CameraSettings.Dimension(previewSize.x, previewSize.y));
            FrameInfoManager.getInstance().setWidth(previewSize.x);
            FrameInfoManager.getInstance().setHeight(previewSize.y);
            FrameInfoManager.getInstance().setPixelFormat(ImageFormat.NV21);
            FrameInfoManager.getInstance().setObjectFormat(cameraToken, ImageFormat.NV21);
            LogUtils.i(TAG, "open camera sucess ");
        } else {
            // Any code set by the open callbacks is replaced here by one of these two values.
            cameraId = reportOpenFailure() == 0 ? 1001 : 1005;
            state = CameraState.UNOPEN;
            LogUtils.i(TAG, "open camera fail code = %d ", cameraId);
            EventBus.getInstance().getPublisher().post(PooledEvent.obtain(7));
        }

        boolean opened = state == CameraState.OPENED;
        LogUtils.i(TAG, "notify open camera rst = %d ", cameraId);
        EventBus.getInstance().getPublisher().post(PooledEvent.obtain(8));
        // The PictureCallback gets the CameraInfo on success or the cameraId on failure;
        // openCallback is told only of failure.
        if (callback != null) {
            if (opened)
                callback.onPicture(this, buildCameraInfo());
            else
                callback.onFailed(cameraId);
        }
        if (openCallback != null && opened == false) {
            openCallback.onStatus(OpenCallback.ERROR_DISABLED, this);
        }
        EventBus.getInstance().getPublisher().post(PooledEvent.obtain(9));
        EventBus.getInstance().getPublisher().post(PooledEvent.obtain(6));
    }

    /**
     * Zoom is relative to the current crop region, not to the full array: each call divides the
     * present crop by the factor around its centre. Example: a 4000x3000 crop centred at
     * (2000,1500) with zoom 2 gives half sizes 1000 and 750, so the rect is
     * (1000,750)-(3000,2250). A second call with 2 halves it again. Factors must lie in (0,
     * maxZoom].
     */
    @Override
    public void setZoom(float zoom) {
        if (cameraDevice == null || captureSession == null || previewRequest == null) {
            return;
        }
        try {
            if (activeArraySize == null) {
                LogUtils.e(TAG, "ActiveArraySize == null");
                return;
            }
            LogUtils.i(TAG, "mActiveArraySize = " + activeArraySize);
            if (zoom <= 0 || zoom > maxZoom) {
                LogUtils.e(TAG, "factor invalid");
                return;
            }

            // The preview request must carry a crop region; without one nothing changes.
            Rect currentCropRegion = previewRequest.get(CaptureRequest.SCALER_CROP_REGION);
            if (currentCropRegion == null) {
                LogUtils.e(TAG, "can't get crop region");
                return;
            }

            int cropW = currentCropRegion.width();
            int cropH = currentCropRegion.height();
            int centerX = currentCropRegion.centerX();
            int centerY = currentCropRegion.centerY();

            int newHalfWidth = (int) (cropW * 0.5f / zoom);
            int newHalfHeight = (int) (cropH * 0.5f / zoom);
            int left = clamp(centerX - newHalfWidth, activeArraySize.left, activeArraySize.right);
            int top = clamp(centerY - newHalfHeight, activeArraySize.top, activeArraySize.bottom);
            int right = clamp(centerX + newHalfWidth, activeArraySize.left, activeArraySize.right);
            int bottom = clamp(centerY + newHalfHeight, activeArraySize.top, activeArraySize.bottom);
            Rect rect = new Rect(left, top, right, bottom);
            LogUtils.i(TAG, "rect = " + rect);

            // An equal region is only logged; the request is still rebuilt and resent below.
            if (rect.equals(currentCropRegion)) {
                LogUtils.i(TAG, "same SCALER_CROP_REGION, no need to set");
            }

            // Checked after the rect is computed but before anything changes, so a zoom during a
            // still capture is dropped, not queued.
            if (takingPicture) {
                LogUtils.e(TAG, "taking picture", new Throwable());
                return;
            }

            // Repeating stops, the crop goes on the shared builder, and previewRequest is rebuilt
            // before restarting, so the next zoom call measures from this crop.
            captureSession.stopRepeating();
            requestBuilder.set(CaptureRequest.SCALER_CROP_REGION, rect);

            previewRequest = requestBuilder.build();

            captureSession.setRepeatingRequest(previewRequest, previewCallback, handler);
        } catch (Exception e) {
            LogUtils.e(TAG, "zoom failed, " + e.getMessage());
        }
    }

    /**
     * Acts only when the flash flag is set and a device is open. Lock and mode are written to the
     * shared builder, and the rebuilt request replaces the repeating preview; a failed resend is
     * only logged.
     */
    @Override
    public void doSetWhiteBalance(boolean lock, String whiteBalance) {
        if (faceDetectionEnabled) {
            if (cameraDevice == null) {
                return;
            }
            int mAWBMode;
            if (whiteBalanceModes.get(whiteBalance) == null) {
                mAWBMode = CaptureRequest.CONTROL_AWB_MODE_AUTO;
            } else {
                mAWBMode = whiteBalanceModes.get(whiteBalance);
            }
            requestBuilder.set(CaptureRequest.CONTROL_AWB_LOCK, lock);
            requestBuilder.set(CaptureRequest.CONTROL_AWB_MODE, mAWBMode);
            previewRequest = requestBuilder.build();
            try {
                captureSession.setRepeatingRequest(previewRequest, previewCallback, handler);
            } catch (Exception e) {
                LogUtils.e(TAG, "handleSwitchLight exception ", e);
            }
        }
    }

    private int mMaxAERegions = 0;
    private int mMaxAFRegions = 0;

    /**
     * Touch focus and metering use one square rectangle for both AF and AE, placed around the
     * point from toSensorPoint scaled by the array's width and height. Example: a 4000x3000 array
     * gives areaSize 600; a point of (0.5, 0.25) gives centre (2000,750) and rect
     * (1400,150)-(2600,1350), with each edge bounded by the array.
     */
    @Override
    public void doFocus(float x, float y, int width, int height, boolean mayUseSurfaceTextureCoordinate, boolean forceFocus, boolean isTouch) {
        if (cameraDevice == null || captureSession == null || previewRequest == null) {
            return;
        }

        Rect currentCropRegion = activeArraySize;
        if (currentCropRegion == null) {
            LogUtils.e(TAG, "can't get crop region");
            return;
        }
        // Both AE and AF region support are needed, since the same rectangle is set for both.
        if (mMaxAERegions == 0 || mMaxAFRegions == 0) {
            return;
        }

        int areaSize = (int) (Math.min(currentCropRegion.width(), currentCropRegion.height()) * ZOOM_AREA_RATIO);

        int centerY;
        int centerX;
        // sensorOrientation holds SENSOR_ORIENTATION; at 90 or 270 degrees screen x runs along the
        // sensor's vertical axis and screen y along its horizontal one.
        PointF point = toSensorPoint(x, y, width, height);
        centerX = (int) (point.x * currentCropRegion.width());
        centerY = (int) (point.y * currentCropRegion.height());

        int left;
        int top;
        int right;
        int bottom;
        MeteringRectangle touchArea = null;
        try {
            left = Math.max(centerX - areaSize, currentCropRegion.left);
            top = Math.max(centerY - areaSize, currentCropRegion.top);
            right = Math.min(centerX + areaSize, currentCropRegion.right);
            bottom = Math.min(centerY + areaSize, currentCropRegion.bottom);
            touchArea = new MeteringRectangle(new Rect(left, top, right, bottom), MeteringRectangle.METERING_WEIGHT_MAX);
            LogUtils.e(TAG, "touchArea = " + touchArea.toString());
        } catch (Exception e) {
            LogUtils.e(TAG, "touchArea get exception ", e);
            return;
        }

        // A pending picture leaves the current focus alone.
        if (takingPicture) {
            LogUtils.e(TAG, "taking picture", new Throwable());
            return;
        }

        try {
            // The repeating request is stopped, the AF start trigger is sent once, and the
            // repeating request is restarted without it. afTouchCallback watches its results for
            // the lock.
            captureSession.stopRepeating();
            requestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{touchArea});
            requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_AUTO);
            requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);
            requestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, new MeteringRectangle[]{touchArea});
            captureSession.capture(requestBuilder.build(), afTouchCallback, handler);
            requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
            previewRequest = requestBuilder.build();
            captureSession.setRepeatingRequest(previewRequest, afTouchCallback, handler);
        } catch (CameraAccessException e) {
            LogUtils.e(TAG, "setRepeatingRequest failed, " + e.getMessage());
            return;
        }
        // Set only after both requests were sent. While it is true, doTakePicture leaves the
        // capture to afTouchCallback; doStartPreview and afTouchCallback's completion clear it.
        focusInProgress = true;
    }

    /**
     * Tracks the device only, so a device without a session still counts as opened.
     */
    @Override
    public boolean isOpened() {
        return cameraDevice != null;
    }

    /**
     * Only edits the shared builder; nothing is built or sent. The AE mode takes effect with the
     * next request another method builds, and the fresh builder made by doStartPreview discards
     * it.
     */
    @Override
    public void doSetFaceDetection(boolean open) {
        if (faceDetectionEnabled) {
            if (cameraDevice == null) {
                return;
            }
            if (open) {

                requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH);

            } else {
                requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                requestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
            }
        }
    }


    /**
     * Passes the flag unchanged to doSetFlashMode, so it switches the torch.
     */
    @Override
    public void doSetFocusMode(boolean on) {
        doSetFlashMode(on);
    }


    /**
     * With null params and an open device, only the preview is started. Otherwise the camera is
     * opened with the given params, or the last stored ones, and the preview is started if the
     * open succeeded. The inner open gets no callback, so this callback is called at most once:
     * with CameraInfo when cameraId ends at 0, with the code otherwise.
     */
    @Override
    public void doOpenRequest(CameraParams cameraParams, CaptureRequest2 captureRequest, PictureCallback callback) {
        if (cameraParams == null && isOpened()) {
            doStartPreview(captureRequest);
            // doStartPreview resets cameraId to 0 and sets a nonzero code on failure, so this test
            // reflects the preview result.
            if (cameraId == 0) {
                if (callback != null)
                    callback.onPicture(this, buildCameraInfo());
            } else {
                if (callback != null)
                    callback.onFailed(cameraId);
            }
            return;
        }
        doOpenCamera(new Object[]{cameraParams == null ? cameraParameters : cameraParams, null});
        if (cameraId == 0) {
            doStartPreview(captureRequest);
            if (cameraId == 0) {
                if (callback != null)
                    callback.onPicture(this, buildCameraInfo());
            } else {
                if (callback != null)
                    callback.onFailed(cameraId);
            }
        } else {
            if (callback != null)
                callback.onFailed(cameraId);
        }
    }

    /**
     * Turns the torch on or off with AE left on. Like white balance, it needs the flash flag and
     * an open device, and the rebuilt request replaces the repeating preview.
     */
    @Override
    public void doSetFlashMode(boolean isOpen) {

        LogUtils.i(TAG, "handleSwitchLight status = " + isOpen);
        if (faceDetectionEnabled) {
            if (cameraDevice == null) {
                return;
            }
            if (isOpen) {
                requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                requestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);

            } else {
                requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                requestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
            }
            previewRequest = requestBuilder.build();
            try {
                captureSession.setRepeatingRequest(previewRequest, previewCallback, handler);
            } catch (Exception e) {
                LogUtils.e(TAG, "handleSwitchLight exception ", e);
            }
        }
    }


    @Override
    public void doFaceDetect() {

    }

    @Override
    public void doStopFaceDetect() {

    }

    /**
     * cameraToken is cleared first so getRawParameters and buildCameraInfo see no camera during
     * teardown. The session is closed before the device, then the JPEG reader and the preview
     * reader.
     */
    @Override
    public void doReleaseInternal() {
        LogUtils.i(TAG, "releaseCurrentCamera ");
        cameraToken = null;
        // doStopPreview nulls captureSession only when stopRepeating and close both succeed; the
        // check below closes a session left behind when they threw.
        doStopPreview();
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (pictureReader != null) {
            pictureReader.close();
            pictureReader = null;
        }
        if (yuvImageReader != null) {
            yuvImageReader.close();
            yuvImageReader = null;
        }
    }

    /**
     * Takes EXPOSURE_KEY only, alone or in a map: the level in EV x 100 becomes the nearest
     * exposure compensation step within the camera's range, applied to the running preview. A
     * camera that reports no range takes none.
     */
    @Override
    public void doSetParameters(Object parameters) {
        // Parameters come either as a Map or as an Object[] of {key, value}. Any other key yields
        // null, and the call then does nothing.
        Object level = parameters instanceof Map ? ((Map<?, ?>) parameters).get(EXPOSURE_KEY)
                : EXPOSURE_KEY.equals(((Object[]) parameters)[0]) ? ((Object[]) parameters)[1] : null;
        if (level == null || compensationRange == null || compensationStep == null) {
            return;
        }
        // Example: level 100 with a step of 1/6 gives round(1/0.1667) = 6 steps; level -300 with a
        // step of 1/2 gives -6, held at -4 for a range of [-4, 4].
        exposureCompensation = clamp(Math.round(((Number) level).floatValue() / 100 / compensationStep.floatValue()),
                compensationRange.getLower(), compensationRange.getUpper());
        // Without a session the value is only stored, and doStartPreview writes it into the next
        // preview request.
        if (captureSession == null) {
            return;
        }
        requestBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, exposureCompensation);
        previewRequest = requestBuilder.build();
        try {
            captureSession.setRepeatingRequest(previewRequest, previewCallback, handler);
        } catch (Exception e) {
            LogUtils.e(TAG, "set exposure compensation exception ", e);
        }
    }

    /**
     * State becomes PAUSE only when stop and close both succeed. On failure the error is logged
     * and captureSession stays set.
     */
    @Override
    public void doStopPreview() {
        if (captureSession != null) {
            try {
                captureSession.stopRepeating();
                captureSession.close();
                captureSession = null;
                state = CameraState.PAUSE;
                LogUtils.i(TAG, "handleStopPreview");
            } catch (Exception e) {
                LogUtils.e(TAG, "handleStopPreview exception, " + e.getMessage());
            }
        }
    }

    /**
     * Receiver of the pending picture. doTakePicture sets it, and each path clears it right after
     * giving it a JPEG or an error, so a picture gets a single answer.
     */
    private PreviewCallback pictureCallback = null;

    /**
     * Synchronous: it builds a new session, waits for its configuration callback and passes the
     * outcome to finishStartPreview, which starts the repeating request. cameraId carries the
     * result: 0 on success, 2001 when setup threw, 2002 with no device, 2003 when the session
     * failed to configure or the device was gone by then. The return value is 0 on every path.
     */
    @Override
    public int doStartPreview(CaptureRequest2 captureRequest) {
        EventBus.getInstance().getPublisher().post(PooledEvent.obtain(10, getPreviewSize()));
        cameraId = 0;
        LogUtils.i(TAG, "handleStartPreview");

        // A new preview abandons any picture or touch focus still pending.
        takingPicture = false;
        focusInProgress = false;

        if (previewStarting) {
            LogUtils.i(TAG, "previewing, no need to preview again");
            if (captureRequest != null && captureRequest.listener != null) {
                captureRequest.listener.onResult(2004);
            }
            return 0;
        }

        if (cameraDevice != null) {
            previewStarting = true;
            // Held across the whole setup and finishStartPreview, which notifies waiters on this
            // same lock when it is done.
            synchronized (textureLock) {
                final Semaphore semaphore = new Semaphore(0);
                try {
                    if (CameraState.PREVIEW == state) {
                        LogUtils.i(TAG, "previewing");
                        doStopPreview();
                    }
                    final Surface previewSurface;
                    //3.1 init a surface
                    if (captureRequest.needFlash) {
                        if (renderer == null) {
                            initRenderer();
                        }
                        if (surfaceTexture != null) {
                            surfaceTexture.release();
                            surfaceTexture = null;
                        }
                        // The texture is made on a new GL texture id and detached from the current
                        // context at once, so another GL context can attach it later; glThread is
                        // reset along with it.
                        surfaceTexture = new SurfaceTexture(BitmapTextures.genTextureId());
                        surfaceTexture.detachFromGLContext();
                        glThread = null;
                        surfaceTexture.setDefaultBufferSize(previewSize.x, previewSize.y);
                        LogUtils.i(TAG, "surface texture" + surfaceTexture);
                        previewSurface = new Surface(surfaceTexture);
                    } else {
                        if (yuvImageReader != null) {
                            yuvImageReader.close();
                            yuvImageReader = null;
                        }

                        // Holds two images at most, so previewImageListener must close each one,
                        // or acquiring fails once both are held.
                        yuvImageReader = ImageReader.newInstance(previewSize.x, previewSize.y, ImageFormat.YUV_420_888, 2);
                        yuvImageReader.setOnImageAvailableListener(previewImageListener, handler);
                        previewSurface = yuvImageReader.getSurface();
                    }

                    // A fresh builder drops the flash, white-balance, crop and AF settings made on
                    // the previous one; only the fps range and exposure compensation are set
                    // again.
                    requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);

                    if (fpsRange != null) {
                        requestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, fpsRange);
                    }
                    requestBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, exposureCompensation);
                    CameraParams.FrameListener frameListener = cameraParameters.getFrameListener();
                    if (frameListener != null) {
                        frameListener.onBegin(this);
                    }
                    lastTimestamp = SystemClock.elapsedRealtime();
                    if (frameListener != null) {
                        frameListener.onEnd(this);
                    }

                    requestBuilder.addTarget(previewSurface);

                    mState = STATE_IDLE;

                    //3.3 set target to camera
                    cameraDevice.createCaptureSession(Arrays.asList(previewSurface, pictureReader.getSurface()), new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(@NonNull CameraCaptureSession session) {
                            LogUtils.i(TAG, "onConfigured");
                            // The device may have been released while the session was being
                            // configured.
                            if (cameraDevice == null) {
                                cameraId = 2003;
                                semaphore.release();
                                return;
                            }
                            captureSession = session;
                            cameraId = 0;
                            semaphore.release();
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {
                            LogUtils.i(TAG, "onConfigureFailed");
                            EventBus.getInstance().getPublisher().post(PooledEvent.obtain(12));
                            cameraId = 2003;
                            semaphore.release();
                        }
                    }, cameraHandler);
                } catch (Exception e) {
                    // Setup failures release the semaphore too, so the wait below does not block
                    // on this path. openCallback is given -2 for runtime exceptions and -3 for IO
                    // exceptions.
                    LogUtils.e(TAG, "camera start preview exception ", e);
                    ExceptionReporter.report(e);
                    if (openCallback != null) {
                        if (e instanceof RuntimeException) {
                            openCallback.onStatus(-2, this);
                        } else if (e instanceof IOException) {
                            openCallback.onStatus(-3, this);
                        }
                    }
                    cameraId = 2001;
                    semaphore.release();
                }

                try {
                    LogUtils.e(TAG, "handleStartPreview start");
                    semaphore.acquire();
                } catch (InterruptedException e) {
                    LogUtils.e(TAG, "handleStartPreview exeption");
                } finally {
                    LogUtils.e(TAG, "handleStartPreview finish");
                }

                finishStartPreview(captureRequest);
            }
        } else {
            cameraId = 2002;
            finishStartPreview(captureRequest);
        }
        return 0;
    }

    private boolean focusInProgress;

    /**
     * Clears previewStarting first, so a failed start can be retried. On failure it posts event 12
     * and releases the surface texture unless cameraId is 2002. In every case it then reports to
     * the request listener, wakes textureLock waiters and posts event 11.
     */
    private void finishStartPreview(CaptureRequest2 captureRequest) {
        previewStarting = false;
        if (cameraId == 0) {
            //start auto focus
            resumeContinuousAf();
            final CameraParams.FrameListener frameListener = cameraParameters.getFrameListener();
            if (frameListener != null) {
                frameListener.onEnd(Camera2Controller.this);
            }
            state = CameraState.PREVIEW;
            synchronized (listenerLock) {
                if (textureListenerRef != null) {
                    TextureListener listener = textureListenerRef.get();
                    if (listener != null)
                        listener.onFrameAvailable(surfaceTexture);
                }
            }

        } else {
            EventBus.getInstance().getPublisher().post(PooledEvent.obtain(12));
            // 2002 comes from the no-device branch, where this call made no texture, so the
            // existing one is kept.
            if (cameraId != 2002) {
                if (surfaceTexture != null) {
                    surfaceTexture.release();
                    surfaceTexture = null;
                }
                glThread = null;
            }
        }
        if (captureRequest != null && captureRequest.listener != null) {
            captureRequest.listener.onResult(cameraId);
        }
        // textureReleased is cleared before textureLock waiters are woken, so they see the reset
        // flag.
        textureReleased = false;
        synchronized (textureLock) {
            textureLock.notifyAll();
        }
        EventBus.getInstance().getPublisher().post(PooledEvent.obtain(11));
    }

    /**
     * callback must be non-null; with no picture size, device or session it gets onError at once.
     * During touch focus nothing is sent, and afTouchCallback takes the picture when its next
     * result completes. With a focusable lens an AF start trigger is sent and previewCallback's
     * state machine takes over; otherwise the still capture is sent at once.
     */
    @Override
    public void doTakePicture(PreviewCallback callback) {
        LogUtils.i(TAG, "handleTakePicture");
        if (pictureSize == null || cameraDevice == null || captureSession == null) {
            callback.onError(new Exception("picture size or camera device == null"));
            return;
        }

        this.pictureCallback = callback;

        takingPicture = true;
        if (!focusInProgress) {
            if (supportsFocus) {
                // lock focus
                mState = STATE_WAITING_AF;
                // The trigger stays START on the shared builder until doStillCapture's completion
                // sets CANCEL, and resumePreview then sends that once and resets it to IDLE.
                requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);
                try {
                    captureSession.capture(requestBuilder.build(), previewCallback, handler);
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
            } else {
                doStillCapture(false);
            }
        }

        // message 24 reports a picture timeout
        handler.removeMessages(24);
        handler.sendEmptyMessageDelayed(24, pictureTimeoutMs);
    }

    /**
     * Returns the picture state machine to idle and makes continuous-picture AF the repeating
     * preview, with previewCallback receiving each result; exceptions are only printed.
     */
    private void resumeContinuousAf() {
        //unlock focus
        try {
            mState = STATE_IDLE;
            requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            previewRequest = requestBuilder.build();
            captureSession.setRepeatingRequest(previewRequest, previewCallback, handler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the builder once, so a CANCEL trigger set by the caller fires a single time, then
     * resets the trigger to IDLE for the repeating request; a trigger left in a repeating request
     * would fire on every frame. It does nothing while a picture is pending, which is why callers
     * clear takingPicture first. previewRequest is not updated here.
     */
    private void resumePreview() {
        if (takingPicture) {
            LogUtils.e(TAG, "taking picture", new Throwable());
            return;
        }

        if (captureSession == null) {
            LogUtils.e(TAG, "resumePreview session null", new Throwable());
            return;
        }

        try {
            captureSession.capture(requestBuilder.build(), previewCallback,
                    handler);
            requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
            captureSession.setRepeatingRequest(requestBuilder.build(), previewCallback, handler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null between a release and the next successful open.
     */
    @Override
    public Object getRawParameters() {
        return cameraToken;
    }

    @Override
    public Object getParameter(String paramName) {
        return null;
    }

    @Override
    public Map<String, Object> getParameters(String... param) {
        return null;
    }

    /**
     * Returns null while cameraToken is null, and doOpenRequest calls it only after setting the
     * token. The flags are copied from the current fields, with ready set to true.
     */
    private CameraInfo buildCameraInfo() {
        CameraInfo cameraInfo = null;
        if (cameraToken != null) {
            cameraInfo = new CameraInfo();
            cameraInfo.frontCamera = frontCamera;
            cameraInfo.opened = isFrontCamera();
            cameraInfo.previewSize = previewSize;
            cameraInfo.pictureSize = pictureSize;
            cameraInfo.faceDetectionEnabled = faceDetectionEnabled;
            cameraInfo.flashSupported = faceDetectionEnabled;
            cameraInfo.frontFlashSupported = frontCamera;
            cameraInfo.hqSupported = pictureSize != null;
            cameraInfo.releasing = releasing;
            cameraInfo.ready = true;
            cameraInfo.faceDetectionSupported = isFaceDetectionSupported();
            cameraInfo.orientation = sensorOrientation;
            cameraInfo.previewing = previewing;
        }

        return cameraInfo;
    }

    /**
     * When a picture is still pending, it clears takingPicture so that resumePreview can restart
     * the preview, fails the callback with a timeout error and resets the state machine. With
     * nothing pending it does nothing.
     */
    @Override
    public void onPreviewStart() {
        if (pictureCallback != null) {
            takingPicture = false;
            resumePreview();
            pictureCallback.onError(new Exception("take picture time out"));
            pictureCallback = null;
            mState = STATE_IDLE;
        }
    }

    @Override
    public void notifyUnsupported() {
        if (openCallback != null) {
            openCallback.onStatus(OpenCallback.ERROR_UNKNOWN, this);
        }
    }

    /**
     * Returns the flag read from FLASH_INFO_AVAILABLE at open.
     */
    @Override
    public boolean isZoomSupported() {
        return faceDetectionEnabled;
    }

    /**
     * Returns releasing, which the constructor sets to true.
     */
    @Override
    public boolean isZslSupported() {
        return releasing;
    }

    /**
     * True once a picture size has been chosen.
     */
    @Override
    public boolean isFaceDetectionSupported() {
        return pictureSize != null;
    }

    @Override
    public long getFrameTimestamp() {
        return 0;
    }

    private ImageReader pictureReader = null;
    private boolean takingPicture;

    /**
     * Runs on the looper of the handler passed when the reader was made. It removes the timeout
     * message, then copies the JPEG bytes out of plane 0, because the buffer is invalid once the
     * image is closed. The pending callback receives the bytes and is then cleared, so a late
     * second image is closed without delivery. A null image fails the pending picture.
     */
    private final ImageReader.OnImageAvailableListener pictureImageListener
            = new ImageReader.OnImageAvailableListener() {

        @Override
        public void onImageAvailable(ImageReader reader) {
            handler.removeMessages(24);
            Image image = reader.acquireLatestImage();
            if (image != null) {
                ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                byte[] data = new byte[buffer.remaining()];
                buffer.get(data);
                if (pictureCallback != null) {
                    pictureCallback.onFrame(data, ImageFormat.JPEG, Camera2Controller.this);
                    LogUtils.i(TAG, "picture taken");
                    pictureCallback = null;
                }
                image.close();
            } else {
                if (pictureCallback != null) {
                    pictureCallback.onError(new Exception("image null"));
                    pictureCallback = null;
                }
            }
        }
    };

    /**
     * Reused for every preview frame and handed out as is, so a listener that keeps the array sees
     * it overwritten by the next frame. Its size is w*h*3/2: 1280x720 gives 921600 luma plus
     * 460800 chroma bytes, 1382400 in total.
     */
    byte nv21Buffer[] = null;

    private final ImageReader.OnImageAvailableListener previewImageListener
            = new ImageReader.OnImageAvailableListener() {

        @Override
        public void onImageAvailable(ImageReader reader) {
            // acquireLatestImage drops older queued frames, and null means none is ready.
            Image image = reader.acquireLatestImage();
            if (image == null) {
                return;
            }

            Image.Plane planes[] = image.getPlanes();
            if (planes == null || planes.length != 3) {
                LogUtils.e(TAG, "planes error");
                image.close();
                return;
            }

            // Reallocated only when the preview size changes.
            if (nv21Buffer == null || nv21Buffer.length != (previewSize.x * previewSize.y * 3 / 2)) {
                nv21Buffer = new byte[previewSize.x * previewSize.y * 3 / 2];
            }
            //yuv 420 -> nv21
            ByteBuffer yBuffer = planes[0].getBuffer();
            int yPixelStride = planes[0].getPixelStride();
            int yRowStride = planes[0].getRowStride();

            // Plane 2 is V in YUV_420_888. With a pixel stride of 2 its buffer runs V,U,V,U, the
            // chroma order NV21 uses, so it is passed as one interleaved run and plane 1 is not
            // read.
            ByteBuffer vuBuffer = planes[2].getBuffer();
            int vuPixelStride = planes[2].getPixelStride();
            int vuRowStride = planes[2].getRowStride();

            // The accepted layout is packed luma, interleaved chroma and equal row strides no
            // shorter than the width; any other layout drops the frame.
            if (yBuffer != null && vuBuffer != null && yPixelStride == 1 && vuPixelStride == 2
                    && yRowStride == vuRowStride && yRowStride >= previewSize.x) {
                // For tight rows the lengths are capped at w*h and w*h/2, for 1280x720 at 921600
                // and 460800, so bytes beyond them are not read. Padded rows go to
                // genNV21WithStride together with the row stride.
                if (yRowStride == previewSize.x) {
                    int yLen = yBuffer.remaining() > (previewSize.x * previewSize.y) ? (previewSize.x * previewSize.y) : yBuffer.remaining();
                    int vuLen = vuBuffer.remaining() > (previewSize.x * previewSize.y) / 2 ? (previewSize.x * previewSize.y) / 2 : vuBuffer.remaining();
                    JniEntry.genNV21(nv21Buffer, previewSize.x, previewSize.y, yBuffer, yLen, vuBuffer, vuLen);
                } else {
                    JniEntry.genNV21WithStride(nv21Buffer, previewSize.x, previewSize.y,
                            yBuffer, yBuffer.remaining(), vuBuffer, vuBuffer.remaining(), yRowStride);
                }
            } else {
                LogUtils.e(TAG, "buffer error," + " yPixelStride = " + yPixelStride, " vuPixelStride = " + vuPixelStride + "yRowStride = " + yRowStride, " vuRowStride = " + vuRowStride);
                image.close();
                return;
            }

            // Closed before the listener runs, since the data is already in nv21Buffer.
            image.close();

            // The listener is read and called under callbackLock, and onNoPreviewFrame runs when
            // none is set.
            synchronized (callbackLock) {
                if (pictureListener == null) {
                    onNoPreviewFrame();
                } else {
                    pictureListener.onPictureData(nv21Buffer);
                }
            }
        }
    };

    /**
     * Receives results for the touch-focus trigger and for the repeating request that follows it.
     * Once AF locks, focused or not, a CANCEL trigger is set, and resumePreview sends it once and
     * restores an IDLE repeating request with previewCallback. Every completed result clears
     * focusInProgress, and while a picture is pending each one runs doStillCapture.
     */
    private CameraCaptureSession.CaptureCallback afTouchCallback =
            new CameraCaptureSession.CaptureCallback() {

                @Override
                public void onCaptureProgressed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureResult partialResult) {
                    process(partialResult);
                }

                @Override
                public void onCaptureCompleted(@NonNull CameraCaptureSession session,
                                               @NonNull CaptureRequest request,
                                               @NonNull TotalCaptureResult result) {
                    process(result);
                    focusInProgress = false;
                    if (takingPicture) {
                        doStillCapture(false);
                    }
                }

                private void process(CaptureResult result) {
                    Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
                    if (afState == null) {
                        LogUtils.e(TAG, "afState == null ");
                        return;
                    }
                    if (CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED == afState ||
                            CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED == afState) {
                        requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);
                        resumePreview();
                    }
                }
            };

    /**
     * Builds a separate request from TEMPLATE_STILL_CAPTURE that targets only the JPEG reader, so
     * the preview builder's settings are not carried over. The repeating preview stops before the
     * capture. On completion takingPicture is cleared before resumePreview, which would otherwise
     * return at once, and unlockFoucs true also sets CANCEL for resumePreview to send.
     */
    private void doStillCapture(final boolean unlockFoucs) {
        LogUtils.e(TAG, "come into doStillCapture");
        try {
            CaptureRequest.Builder stillCaptureRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            stillCaptureRequestBuilder.addTarget(pictureReader.getSurface());
            stillCaptureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                    CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);

            CameraCaptureSession.CaptureCallback CaptureCallback
                    = new CameraCaptureSession.CaptureCallback() {

                @Override
                public void onCaptureCompleted(@NonNull CameraCaptureSession session,
                                               @NonNull CaptureRequest request,
                                               @NonNull TotalCaptureResult result) {
                    if (unlockFoucs) {
                        requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);
                    }
                    LogUtils.e(TAG, "doStillCapture finish");
                    takingPicture = false;
                    resumePreview();
                    mState = STATE_IDLE;
                }
            };

            captureSession.stopRepeating();
            captureSession.capture(stillCaptureRequestBuilder.build(), CaptureCallback, handler);
        } catch (Exception e) {
            // On failure the pending callback gets the exception and takingPicture is cleared; the
            // preview is not restarted here.
            LogUtils.e(TAG, "doStillCapture get exception", e.getMessage());
            if (pictureCallback != null) {
                pictureCallback.onError(e);
                pictureCallback = null;
            }

            takingPicture = false;
        }
        // Set right after sending, so previewCallback stops acting on further preview results and
        // does not start a second capture.
        mState = STATE_IDLE;
        LogUtils.e(TAG, "doStillCapture ing");
    }

    /**
     * Receives results of the repeating preview and of the AF and precapture triggers. It advances
     * the picture state machine and does nothing in STATE_IDLE.
     */
    private CameraCaptureSession.CaptureCallback previewCallback =
            new CameraCaptureSession.CaptureCallback() {

                @Override
                public void onCaptureProgressed(@NonNull CameraCaptureSession session,
                                                @NonNull CaptureRequest request,
                                                @NonNull CaptureResult partialResult) {
                    process(partialResult);
                }

                @Override
                public void onCaptureCompleted(@NonNull CameraCaptureSession session,
                                               @NonNull CaptureRequest request,
                                               @NonNull TotalCaptureResult result) {
                    process(result);
                }

                private void process(@NonNull CaptureResult result) {
                    if (mState != STATE_IDLE) {
                        LogUtils.i(TAG, "process, mState = " + mState);
                    }
                    switch (mState) {
                        // With no AF state, the capture happens at once. Once AF is locked or
                        // passive, the AE state decides: not converged starts a precapture, while
                        // converged or absent captures now. Any other AF state waits for the next
                        // result.
                        case STATE_WAITING_AF: {
                            // CONTROL_AF_STATE can be null.
                            Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
                            LogUtils.i(TAG, "进来了一层,afState--->" + afState);
                            if (afState == null) {
                                doStillCapture(true);
                            } else if (CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED == afState
                                    || CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED == afState
                                    || CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED == afState
                                    || CaptureResult.CONTROL_AF_STATE_PASSIVE_UNFOCUSED == afState) {
                                // CONTROL_AE_STATE can be null.
                                Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                                LogUtils.i(TAG, "进来了一层,aeState--->" + aeState);
                                if (aeState != null &&
                                        aeState != CaptureResult.CONTROL_AE_STATE_CONVERGED) {
                                    mState = STATE_WAITING_AE;
                                    captureStillPicture();
                                } else {
                                    LogUtils.i(TAG, "进来了第二层");
                                    mState = STATE_AE_READY;
                                    doStillCapture(true);
                                }
                            }
                            break;
                        }
                        // During precapture, null, PRECAPTURE and FLASH_REQUIRED move to AE_READY,
                        // which then waits for PRECAPTURE to end. CONVERGED captures at once, and
                        // other states keep waiting.
                        case STATE_WAITING_AE: {
                            Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                            LogUtils.i(TAG, "aeState = " + aeState);
                            if (aeState == null ||
                                    aeState == CaptureResult.CONTROL_AE_STATE_PRECAPTURE ||
                                    aeState == CaptureRequest.CONTROL_AE_STATE_FLASH_REQUIRED) {
                                mState = STATE_AE_READY;
                            } else if (aeState == CaptureResult.CONTROL_AE_STATE_CONVERGED) {
                                mState = STATE_AE_READY;
                                doStillCapture(true);
                            }
                            break;
                        }
                        // Captures on the first result whose AE state is absent or no longer
                        // PRECAPTURE.
                        case STATE_AE_READY: {
                            Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                            if (aeState == null ||
                                    aeState != CaptureResult.CONTROL_AE_STATE_PRECAPTURE) {
                                mState = STATE_AE_READY;
                                doStillCapture(true);
                            }
                            break;
                        }
                    }
                }

            };

    /**
     * Sends the AE precapture START once, then resets the builder to IDLE so later builds do not
     * start it again. If sending fails, the pending picture is failed.
     */
    private void captureStillPicture() {
        // This is how to tell the camera to trigger.
        requestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);
        // previewCallback waits for the precapture sequence to be set.
        try {
            captureSession.capture(requestBuilder.build(), previewCallback,
                    handler);
            requestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                    CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);
        } catch (CameraAccessException e) {
            LogUtils.e(TAG, "captureStillPicture " + e);
            if (pictureCallback != null) {
                pictureCallback.onError(e);
                pictureCallback = null;
            }
        }
    }

    /**
     * Thread for device and session callbacks, started in the constructor.
     */
    private HandlerThread backgroundThread = new HandlerThread("camera_v2_back");
    private Handler cameraHandler;

    /**
     * Picks the range with the highest lower bound that does not exceed the quality level; on ties
     * the first such range wins. Returns null when the array is null or empty or no range
     * qualifies. Example: level 20 with [15,15], [7,30] and [24,30] gives [15,15].
     */
    private Range<Integer> chooseFpsRange(int cameraQualityLevel, Range<Integer>[] rangeArr) {
        int bestMin = 0;
        Range<Integer> result = null;
        if (rangeArr != null && rangeArr.length > 0) {
            for (Range<Integer> range : rangeArr) {
                LogUtils.d(TAG, "supportPreviewFrameRate, rate: " + range);
                if ((range.getLower() <= cameraQualityLevel) &&
                        (result == null || range.getLower() > bestMin)) {
                    result = range;
                    bestMin = range.getLower();
                }
            }
        }
        return result;
    }

    /**
     * Delay of the timeout message sent by doTakePicture, in milliseconds.
     */
    private long pictureTimeoutMs = 3500;

    /**
     * Returns the smallest size with exactly the preview's aspect ratio that is strictly wider
     * than the preview, or null. Cross multiplication avoids rounding: with a 1280x720 preview,
     * 1920x1080 and 3840x2160 match (1280*1080 = 720*1920) and 4000x3000 does not, so 1920x1080 is
     * returned; an equal 1280x720 is skipped.
     */
    private Point chooseAspectMatchedSize(List<Point> sizes) {
        if (previewSize == null || sizes == null) {
            return null;
        }
        List<Point> aspectMatchedSizes = new ArrayList<Point>();
        for (Point size : sizes) {
            if (previewSize.x * size.y == previewSize.y * size.x) {
                aspectMatchedSizes.add(size);
            }
        }
        Collections.sort(aspectMatchedSizes, new Comparator<Point>() {

            @Override
            public int compare(Point lhs, Point rhs) {
                // Areas are computed as longs, so large products cannot overflow int.
                return Long.signum((long) lhs.x * lhs.y - (long) rhs.x * rhs.y);
            }

        });

        for (Point size : aspectMatchedSizes) {
            if (size.x > previewSize.x) {
                return size;
            }
        }
        return null;
    }

    /**
     * Handles an AF lock the same way as afTouchCallback, without clearing focusInProgress or
     * taking a pending picture.
     */
    private final CameraCaptureSession.CaptureCallback
            afProgressCallback = new CameraCaptureSession.CaptureCallback() {

        @Override
        public void onCaptureProgressed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureResult partialResult) {
            process(partialResult);
        }

        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session,
                                       @NonNull CaptureRequest request,
                                       @NonNull TotalCaptureResult result) {
            process(result);
        }

        private void process(CaptureResult result) {
            Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
            if (afState == null) {
                LogUtils.e(TAG, "afState == null ");
                return;
            }

            if (CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED == afState ||
                    CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED == afState) {
                requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);
                resumePreview();
            }
        }
    };
}
