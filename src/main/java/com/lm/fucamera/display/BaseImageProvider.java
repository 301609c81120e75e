/*
 * Base for camera preview providers. The constructor picks the Camera2 or Camera1 controller
 * singleton and registers for open errors. It also creates the direction detector, the face
 * detector and a frame queue of BUFFER_SIZE slots. mState, changed by
 * start/pause/pauseDrawing/resumeDrawing/stop/release, decides whether frames are written, dropped
 * or drawn. A capture goes takePicture, then camera.takePicture, then processPicture, which
 * decodes the JPEG and pushes it into frameQueue. Queue callbacks send frames to the face detector
 * (onPreviewReady), then advance the direction detector and request a render (onDetectReady).
 * Separate locks guard the camera texture, face flags, the pending capture mode and error
 * handling.
 */
package com.lm.fucamera.display;

import android.graphics.RectF;

import com.lm.camerabase.app.AppContextHolder;
import com.lm.camerabase.common.BitmapInfo;
import com.lm.camerabase.common.DataCirculationSystem;
import com.lm.camerabase.common.handler.HandlerHolder;
import com.lm.camerabase.detect.DetectController;
import com.lm.camerabase.detect.DirectionDetector;
import com.lm.camerabase.detect.FaceFlags;
import com.lm.camerabase.event.PooledEvent;
import com.lemon.faceu.sdk.event.EventBus;
import com.lm.camerabase.frame.DetectableFrame;
import com.lm.camerabase.frame.WrappedTexture;
import com.lm.camerabase.frame.YuvFrameTexture;
import com.lm.camerabase.utils.DetectFlagUtils;
import com.lm.camerabase.utils.LogUtils;
import com.lm.camerabase.utils.TJpegUtils;
import com.lm.facevision.FaceVisionManager;
import com.lm.fucamera.buffer.BaseCamera;
import com.lm.fucamera.buffer.Camera1Controller;
import com.lm.fucamera.buffer.Camera2Controller;
import com.lm.fucamera.buffer.CameraApi;
import com.lm.fucamera.capture.CaptureEvent;
import com.lm.fucamera.direction.DirectionDetectorFactory;
import com.lm.fucamera.perf.PerfMonitor;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseImageProvider implements DataCirculationSystem.DataListener,
        CameraApi.OpenCallback, ExtendedImageProvider {

    private static final String TAG = "CameraV1BaseImageProvider";
    /**
     * mState holds these values plus 3, which stop() sets and NV21ImageProvider.resume() treats
     * like PAUSED.
     */
    protected static final int STATE_UNKNOWN = -1;
    protected static final int STATE_RUNNING = 1;
    protected static final int STATE_PAUSED = 2;
    protected static final int STATE_FROZEN = 4;

    /**
     * Starting value of retriesLeft, so onStatus reopens the camera at most this many times.
     */
    protected static final int MAX_RETRY_COUNT = 3;

    protected static final int CAPTURE_MODE_NONE = 0;
    protected static final int CAPTURE_MODE_NORMAL = 1;
    protected static final int CAPTURE_MODE_ZSL = 2;

    public static final int PREVIEW_BUFFER_COUNT = 3;
    /**
     * Capacity of frameQueue and the number of YuvFrameSource slots that start() in the subclass
     * fills it with.
     */
    protected static final int BUFFER_SIZE = 3;

    protected final Object cameraLock = new Object();
    protected BaseCamera camera;
    protected int surfaceWidth;
    protected int surfaceHeight;
    protected int previewWidth;
    protected int previewHeight;

    protected RenderTarget renderer;
    protected ExtendedImageProvider.FrameCallback callback;
    protected int mState = STATE_UNKNOWN;
    /**
     * Reset to true on start and release; the first frame afterwards clears it with compareAndSet,
     * so its event is posted once per cycle.
     */
    protected AtomicBoolean firstFrameFlag = new AtomicBoolean(true);

    protected final Object faceLock = new Object();
    protected DirectionDetector directionDetector;
    /**
     * Together with faceDetected, chooses between the stable and the raw direction in
     * getDirection().
     */
    protected boolean useSensorDirection = true;
    protected DetectController faceDetector;
    /**
     * Written from FaceFlags.hat in setTag() under faceLock.
     */
    protected boolean faceDetected = false;

    protected long lastFpsTime = 0;
    protected int frameCount = 0;
    /**
     * Volatile because setFocusRect writes it while the frame path reads it; it stays null until
     * setFocusRect is first called.
     */
    protected volatile RectF cropRect = null;

    protected final Object captureLock = new Object();
    /**
     * Set by onCaptureDone under captureLock and read, then reset to NONE, by the subclass's frame
     * path, so a request applies to one frame.
     */
    protected volatile int takePictureMode = CAPTURE_MODE_NONE;

    protected int frameOrientation = 0;     //相机帧旋转角度
    protected boolean frameMirrored = true; //相机帧是否镜像

    protected DataCirculationSystem<WrappedTexture> frameQueue;

    protected FeatureFlags settings = new FeatureFlags(); // 功能开关

    protected int retriesLeft = MAX_RETRY_COUNT;// 发生错误重试的次数
    /**
     * Once true, onStatus no longer reopens the camera.
     */
    protected boolean released = false;
    private final Object errorLock = new Object();

    /**
     * Uses the Camera2 or Camera1 singleton depending on CameraApi.USE_NEW_CAMERA, and registers
     * itself so open errors come back to onStatus().
     */
    public BaseImageProvider() {
        if (CameraApi.USE_NEW_CAMERA) {
            camera = Camera2Controller.getInstance();
        } else {
            camera = Camera1Controller.getInstance();
        }
        camera.setOpenCallback(this);

        directionDetector = DirectionDetectorFactory.create(AppContextHolder.getContext());
        faceDetector = FaceVisionManager.getInstance();
        frameQueue = new DataCirculationSystem<>(BUFFER_SIZE);
        LogUtils.i(TAG, "ImageProvider construct!! " + this);
    }

    @Override
    public void onStatus(int error, CameraApi camera) {
        // Serialized with releaseGl through errorLock. Only errors -3 and -2 lead to a reopen;
        // other codes are only logged.
        synchronized (errorLock) {
            LogUtils.e(TAG, this + " onError, error: " + error + ", retry: " + retriesLeft +
                    ", released?: " + released);
            if (!released) {
                if (-3 == error || -2 == error) {
                    // Post-decrement: with 3 left the test sees 3 and leaves 2, so three reopens
                    // run and the fourth error finds 0.
                    if (retriesLeft-- > 0) {
                        //尝试重新打开camera
                        release();
                        start();
                        if (null != this.camera)
                            this.camera.openWithCallback(null, null);
                    }
                }
            }
        }
    }

    @Override
    public CameraApi getDetectionResult() {
        return camera;
    }

    @Override
    public void setFrameCallback(ExtendedImageProvider.FrameCallback callback) {
        this.callback = callback;
    }

    /**
     * The picture's extras take the orientation from the camera passed in and the mirror flag from
     * this.camera. The render request uses the current surface size, cropRect and the face
     * detector's sample size.
     */
    protected void processPicture(byte[] data, CameraApi camera) {
        long transDecodeStart = System.currentTimeMillis();
        BitmapInfo pictureTextureData = TJpegUtils.decodeJpeg(data);
        pictureTextureData.extras.putInt("orientation", camera.getSensorOrientation());
        pictureTextureData.extras.putBoolean("mirror", this.camera.isFrontCamera());

        PerfMonitor.INSTANCE.recordDecodeEnd();
        LogUtils.i(TAG, "takePicture decode cost: " + (System.currentTimeMillis() - transDecodeStart));
        boolean mirror = camera.isFrontCamera();
        int orientation = camera.getSensorOrientation();

        YuvFrameTexture.RenderRequest frameData = new YuvFrameTexture.RenderRequest();
        frameData.update(orientation, mirror, pictureTextureData.getWidth(), pictureTextureData.getHeight(),
                surfaceWidth, surfaceHeight, cropRect);
        frameData.frame = pictureTextureData;
        frameData.sampleSize = faceDetector.getDetectSize();

        YuvFrameTexture bitmapFrame = new YuvFrameTexture();
        bitmapFrame.process(frameData);

        // Format 18 marks a captured picture; FrameSupplier in NV21ImageProvider copies its render
        // parameters from the delegate and releases it instead of returning it to the queue.
        bitmapFrame.setFormat(18);
        WrappedTexture textureFrame = new WrappedTexture(bitmapFrame);
        frameQueue.putBackPreviewAndPoll(textureFrame);
    }

    @Override
    public void bindRenderTarget(final RenderTarget renderer) {
        this.renderer = renderer;
    }

    @Override
    public void setSize(int width, int height) {
        if (this.surfaceWidth != width || this.surfaceHeight != height) {
            surfaceWidth = width;
            surfaceHeight = height;
        }
    }

    @Override
    public void setOrientation(final int orientation) {
        faceDetector.setRotation(orientation);
    }

    @Override
    public void setTag(String tags) {
        // faceDetected is cleared first, so with no face detector it stays false and
        // getDirection() falls back to the stable direction when sensor direction is on.
        synchronized (faceLock) {
            faceDetected = false;
            if (null != faceDetector) {
                FaceFlags faceFlags = DetectFlagUtils.parseDetectFlags(tags);
                faceDetected = faceFlags.hat;
                faceDetector.setFrameCallback(faceFlags);
            }
        }
    }

    @Override
    public void pause() {
        // Only RUNNING moves to PAUSED; FROZEN and UNKNOWN are left as they are.
        if (STATE_RUNNING == mState) {
            mState = STATE_PAUSED;
        }
    }

    @Override
    public void pauseDrawing() {
        LogUtils.i(TAG, "freeze prev state: " + mState);
        // Unconditional, even from UNKNOWN, so isRunning() becomes true after this call.
        mState = STATE_FROZEN;
    }

    @Override
    public void resumeDrawing() {
        LogUtils.i(TAG, "recover prev state: " + mState);
        // Only a FROZEN state is restored, so a capture-paused provider stays paused.
        if (mState == STATE_FROZEN)
            mState = STATE_RUNNING;
    }

    @Override
    public void stop() {
        if (directionDetector.isRunning()) {
            directionDetector.stop();
        }

        camera.stopPreview();
        // State 3 keeps isRunning() true but makes isFaceDetectEnabled() false.
        mState = 3;
    }

    @Override
    public void releaseGl() {
        LogUtils.i(TAG, this + " releaseGL enter");
        // Set under errorLock so an onStatus() already in progress sees it and skips its reopen.
        synchronized (errorLock) {
            released = true;
        }
        // no more reopen attempts after release
        retriesLeft = 0;
        // Detaching both callbacks stops the camera from calling back into this provider.
        camera.setOpenCallback(null);
        camera.setPictureListener(null);
    }

    protected int getDirection() {
        // Example: useSensorDirection true and faceDetected false gives the stable direction; if
        // either differs, the raw direction is used.
        return (useSensorDirection && !faceDetected) ? directionDetector.getStableDirection() : directionDetector.getDirection();
    }

    @Override
    public boolean isFaceDetectEnabled() {
        // False while paused, frozen or stopped, even if the camera preview is still running.
        return STATE_RUNNING == mState && camera.isPreviewRunning();
    }


    @Override
    public boolean isRunning() {
        return STATE_UNKNOWN != mState;
    }

    @Override
    public void addDetectListener(FeatureFlags settings) {
        this.settings = settings;
    }

    /**
     * Schedules in two stages. If needsZslDelay() is true, delayTask waits getTakePictureDelay()
     * ms. It then posts captureTask after getFrameTimestamp() ms, e.g. 200 then the timestamp
     * value.
     */
    protected void takePicture() {
        pause();
        final long startTime = System.currentTimeMillis();
        Runnable captureTask = new Runnable() {
            @Override
            public void run() {
                // Runs pause() again when the capture fires, so a provider resumed in between goes
                // back to PAUSED before the shot.
                pause();

                camera.takePicture(new CameraApi.PreviewCallback() {
                    @Override
                    public void onFrame(byte[] data, int format, CameraApi camera) {
                        LogUtils.i(TAG, "takePicture onPictureTaken cost: " + (System.currentTimeMillis() - startTime));

                        // The CaptureEvent is sent before decoding, with its default success
                        // value.
                        CaptureEvent captureEvent = new CaptureEvent();
                        EventBus.getInstance().dispatchEvent(captureEvent);

                        processPicture(data, camera);
                    }

                    @Override
                    public void onError(Exception e) {
                        // No frame is queued on failure, and nothing here resumes the provider.
                        LogUtils.e(TAG, "takePicture error, degrade to normal capture, this won't cause crash", e);
                        CaptureEvent captureEvent = new CaptureEvent();
                        captureEvent.success = false;
                        EventBus.getInstance().dispatchEvent(captureEvent);
                    }
                });
            }
        };

        Runnable delayTask = new Runnable() {
            @Override
            public void run() {
                long delayTime = camera.getFrameTimestamp();
                LogUtils.i(TAG, "takePicture zsl delayTime: " + delayTime);
                HandlerHolder.getHandler().postDelayed(captureTask, delayTime);
            }
        };

        long delayTime = 0;
        if (needsZslDelay()) {
            delayTime = camera.getCameraParameters().getTakePictureDelay();
        }
        LogUtils.i(TAG, "takePicture delayTime: " + delayTime);
        if (delayTime > 0) {
            HandlerHolder.getHandler().postDelayed(delayTask, delayTime);
        } else {
            // With no delay, delayTask runs at once on the caller's thread and only captureTask
            // goes through the handler.
            delayTask.run();
        }

    }

    @Override
    public void setFocusRect(RectF cropRect) {
        // Null or out-of-range rectangles become the full frame (0,0,1,1). Example:
        // (0.2,0.1,0.9,0.8) has width and height 0.7 and is kept; (0,0,1.5,1) has width 1.5 and is
        // replaced.
        if (null == cropRect) {
            this.cropRect = new RectF(0, 0, 1.0f, 1.0f);
        } else {
            float cropW = cropRect.width();
            float cropH = cropRect.height();
            // not in [0,1] discard it.
            if (!(cropW > 0 && cropW <= 1.0f && cropH > 0 && cropH <= 1.0f
                    && cropRect.left >= 0 && cropRect.top >= 0)) {
                this.cropRect = new RectF(0, 0, 1.0f, 1.0f);
            } else {
                this.cropRect = cropRect;
            }
        }
    }

    @Override
    public void onCaptureDone(boolean zsl) {
        // Only records the mode; the next preview frame in RUNNING state acts on it.
        synchronized (captureLock) {
            if (zsl) {
                takePictureMode = CAPTURE_MODE_ZSL;
            } else {
                takePictureMode = CAPTURE_MODE_NORMAL;
            }
        }
    }

    @Override
    public void onDetectReady(Object textureFrame) {
        // Only DetectableFrame results advance the direction detector, with whether any face was
        // found; a render is requested either way.
        if (textureFrame instanceof DetectableFrame && null != directionDetector) {
            DetectableFrame frame = (DetectableFrame) textureFrame;
            boolean hasFace = frame.getDetectResult().faceCount > 0;
            directionDetector.advanceTick(hasFace);
        }

        if (null != renderer)
            renderer.requestRender();
    }

    @Override
    public void onPreviewReady(Object frameTexture) {
        com.lm.camerabase.event.EventBus.getInstance().getPublisher().post(PooledEvent.obtain(15));

        // Hands the whole queue to the face detector rather than the single frame passed in.
        faceDetector.submitFrame(frameQueue);
    }

    @Override
    public abstract void addRenderCallback(ImageProvider.BitmapCallback callback);

    /**
     * False here, so takePicture() skips the parameter delay unless a subclass overrides it.
     */
    protected boolean needsZslDelay() {
        return false;
    }

    @Override
    public abstract void init();

    @Override
    public abstract void processFrame();

    @Override
    public abstract void release();

    @Override
    public abstract void resume();

    @Override
    public abstract void start();
}
