/*
 * Feeds NV21 preview byte arrays from the camera into the shared frame queue and hands finished
 * frames to the renderer. start() fills the queue with YuvFrameSource slots and registers this
 * provider as its listener. onPictureData then updates orientation, mirror and preview size from
 * FrameInfoManager. It writes each frame into a free preview slot, tags it with the direction and
 * a format chosen by any pending capture, and returns the slot. The render side borrows a frame
 * through FrameSupplier.acquireFrame() and must return it with markConsumed(). processFrame()
 * updates the camera texture under cameraLock.
 */
package com.lm.fucamera.display;

import android.graphics.SurfaceTexture;

import com.lm.camerabase.common.FrameInfoManager;
import com.lm.camerabase.detect.DetectResult;
import com.lm.camerabase.event.EventBus;
import com.lm.camerabase.event.PooledEvent;
import com.lm.camerabase.frame.FrameSource;
import com.lm.camerabase.frame.WrappedTexture;
import com.lm.camerabase.frame.YuvFrameSource;
import com.lm.camerabase.frame.YuvFrameTexture;
import com.lm.camerabase.utils.LogUtils;
import com.lm.fucamera.buffer.BaseCamera;
import com.lm.fucamera.device.DeviceCapability;

import java.util.ArrayList;
import java.util.List;

public class NV21ImageProvider extends BaseImageProvider implements BaseCamera.PictureListener {
    private static final String TAG = "CameraV1NV21ImageProvider";
    /**
     * Guards refilling the queue in start() against clearing it in releaseGl().
     */
    private final Object mLock = new Object();
    /**
     * One request object is reused for every preview frame and rewritten before each process()
     * call.
     */
    private YuvFrameSource.YuvFrameRequest frameBuffer = new YuvFrameSource.YuvFrameRequest();
    private FrameSupplier frameSupplier = new FrameSupplier();

    @Override
    public ImageProvider.FrameResult getCurrentFrame() {
        // Each call acquires a frame, so calling again before markConsumed() throws
        // ProviderException.
        return getFrameSupplier();
    }

    @Override
    public void init() {
        // Reads settings, so addDetectListener must come before init() for its flags to count.
        useSensorDirection = settings.isFeatureThree();
    }

    @Override
    public void start() {
        if (STATE_RUNNING == mState && camera.isPreviewRunning()) {
            LogUtils.w(TAG, "camera has already start~~");
            return;
        }

        if (!directionDetector.isRunning()) {
            directionDetector.start();
        }

        firstFrameFlag.set(true);

        if (null != faceDetector) {
            faceDetector.prepare();
        }

        synchronized (mLock) {
            // The queue is refilled only when it is not full: it is cleared, then given
            // BUFFER_SIZE new slots.
            if (null != frameQueue && !frameQueue.isFull()) {
                List<WrappedTexture> textureFrames = new ArrayList<WrappedTexture>(BUFFER_SIZE);
                for (int i = 0; i < BUFFER_SIZE; i++) {
                    YuvFrameSource yuvFrame = new YuvFrameSource();
                    WrappedTexture textureFrame = new WrappedTexture(yuvFrame);
                    textureFrames.add(textureFrame);
                }
                frameQueue.clearAll();
                frameQueue.fillData(textureFrames);
                frameQueue.setListener(this);
            }
        }

        camera.setPictureListener(this);

        // A FROZEN state is kept, so a pauseDrawing() before start() still stops frames from being
        // written.
        mState = (STATE_FROZEN == mState) ? STATE_FROZEN : STATE_RUNNING;
    }

    @Override
    public void resume() {
        if (!directionDetector.isRunning()) {
            directionDetector.start();
        }

        // FROZEN and UNKNOWN are left unchanged, so resume() after release() does not set RUNNING.
        if (STATE_PAUSED == mState || 3 == mState) {
            mState = STATE_RUNNING;
        }
    }

    @Override
    public void release() {
        if (directionDetector.isRunning()) {
            directionDetector.stop();
        }

        firstFrameFlag.set(true);
        // Taking cameraLock keeps this from overlapping the texture update in processFrame().
        synchronized (cameraLock) {
            camera.releaseTexture();
        }
        camera.release();
        // UNKNOWN makes isRunning() false until start() runs again.
        mState = STATE_UNKNOWN;
    }

    @Override
    public void processFrame() {
        synchronized (cameraLock) {
            // Devices that support it update through the camera. Others attach a SurfaceTexture
            // with -1 and update it. Both paths need isFeatureTwo() and RUNNING, and ignore any
            // Throwable.
            if (DeviceCapability.supportsUpdateTexImage()) {
                if (settings.isFeatureTwo() && STATE_RUNNING == mState) {
                    try {
                        camera.updateTexImage();
                    } catch (Throwable tr) {
                        // ignored
                    }
                }
            } else {
                SurfaceTexture surfaceTexture = camera.attachGlContext(-1);
                if (null != surfaceTexture && settings.isFeatureTwo() && STATE_RUNNING == mState) {
                    try {
                        surfaceTexture.updateTexImage();
                    } catch (Throwable tr) {
                        // ignored
                    }
                }
            }
        }
    }

    public FrameSupplier getFrameSupplier() {
        // Always the same FrameSupplier instance; its fields show the most recent acquire.
        frameSupplier.acquireFrame();
        return frameSupplier;
    }

    @Override
    public void onPictureData(byte[] data) {
        EventBus.getInstance().getPublisher().post(PooledEvent.obtain(13));
        //update parameters
        FrameInfoManager frameInfoManager = FrameInfoManager.getInstance();
        Object parameters = camera.getRawParameters();
        frameOrientation = frameInfoManager.getObjectRotation(parameters);
        frameMirrored = frameInfoManager.isObjectMirror(parameters);
        previewWidth = frameInfoManager.getWidth();
        previewHeight = frameInfoManager.getHeight();

        // Example: frames keep coming, and the first one more than 1000 ms after the last report
        // posts frameCount and resets it to 0 instead of counting itself.
        if (System.currentTimeMillis() - lastFpsTime > 1000) {
            //上报fps
            EventBus.getInstance().getPublisher().post(PooledEvent.obtain(23, frameCount));
            lastFpsTime = System.currentTimeMillis();
            LogUtils.i(TAG, "on preview Frame fps:" + frameCount);
            frameCount = 0;
        } else {
            frameCount++;
        }

        // A paused provider drops the frame before the callback and events. A FROZEN or stopped
        // one skips the queue but still calls the callback and posts events.
        if (STATE_PAUSED == mState) {
            //一旦处于takePic状态,后面的frame被忽略了
            LogUtils.i(TAG, "onPreviewFrame taking picture, freeze!!" + this);
            return;
        }

        WrappedTexture currentFrame = null;
        if (mState == STATE_RUNNING) {
            currentFrame = frameQueue.requestPreviewData();
            // With no free preview slot the frame is dropped entirely, including the callback.
            if (null == currentFrame) {
                return;
            }

            frameBuffer.update(frameOrientation, frameMirrored, previewWidth, previewHeight,
                    surfaceWidth, surfaceHeight, cropRect);
            frameBuffer.yuvData = data;
            currentFrame.process(frameBuffer);

            currentFrame.setFlags(getDirection());

            // a pending capture request decides the frame format
            synchronized (captureLock) {
                // ZSL pauses, tags 19 and starts takePicture(); NORMAL pauses and tags 17 without
                // capturing here; otherwise the frame is tagged 16.
                switch (takePictureMode) {
                    case CAPTURE_MODE_ZSL:
                        mState = STATE_PAUSED;
                        currentFrame.setFormat(19);
                        takePicture();
                        break;
                    case CAPTURE_MODE_NORMAL:
                        mState = STATE_PAUSED;
                        currentFrame.setFormat(17);
                        break;
                    default:
                        currentFrame.setFormat(16);
                        break;
                }
                takePictureMode = CAPTURE_MODE_NONE;
            }

            // Returns the filled slot to the queue for detection and rendering.
            frameQueue.putBackPreview(currentFrame);
        }

        if (null != callback) {
            callback.onFrame(data, previewWidth, previewHeight);
        }

        EventBus.getInstance().getPublisher().post(PooledEvent.obtain(14));

        if (firstFrameFlag.compareAndSet(true, false)) {
            EventBus.getInstance().getPublisher().post(PooledEvent.obtain(22));
        }
    }

    @Override
    public void releaseGl() {
        // Only clears the queue; the base releaseGl() is not called, so its released flag and
        // callback detaching do not run here.
        synchronized (mLock) {
            if (frameQueue != null) {
                frameQueue.clearAll();
            }
        }
    }

    @Override
    public void addRenderCallback(ImageProvider.BitmapCallback callback) {
    }

    @Override
    protected boolean needsZslDelay() {
        // Makes takePicture() wait the camera's getTakePictureDelay() before its timestamp delay.
        return true;
    }

    class FrameSupplier implements ImageProvider.FrameResult {
        /**
         * True between acquireFrame() and markConsumed(); it enforces one borrowed frame at a
         * time.
         */
        private boolean retrieved = false;
        private WrappedTexture currentFrame = null;
        private int frameId = -1;
        private FrameSource.FrameInfo2 defaultRenderParams = new YuvFrameSource.YuvFrameInfo();
        private FrameSource.FrameInfo2 activeRenderParams = null;
        private DetectResult detectResult = new DetectResult();
        private boolean frameValid = false;

        @Override
        public Object getData() {
            return currentFrame;
        }

        public WrappedTexture acquireFrame() {
            if (retrieved) {
                throw new ImageProvider.ProviderException("last time had not retrieve.");
            }
            currentFrame = frameQueue.requestRenderData();
            // With no render frame, retrieved stays false, and detectResult and frameId keep their
            // previous values.
            if (null == currentFrame) {
                frameValid = false;
                return null;
            }

            frameValid = true;
            detectResult = currentFrame.getDetectResult();
            frameId = currentFrame.getTexture();

            retrieved = true;
            // captured pictures carry their own render parameters
            if (currentFrame.getFormat() == 18) {
                activeRenderParams = new YuvFrameTexture.TextureSnapshot();
                activeRenderParams.copyFrom(currentFrame.getDelegate());
            } else {
                activeRenderParams = defaultRenderParams;
                activeRenderParams.copyFrom(currentFrame);
            }
            return currentFrame;
        }

        @Override
        public void markConsumed() {
            retrieved = false;
            // 拍照时，对数据需要的生命周期特殊处理
            if (null != currentFrame && currentFrame.getFormat() == 18) {
                currentFrame.release();
                currentFrame = null;
            } else {
                if (frameQueue.putBackRender(currentFrame)) {
                    if (null != renderer) {
                        renderer.requestRender();
                    }
                }
            }
        }

        @Override
        public int getTextureId() {
            return frameId;
        }

        @Override
        public FrameSource.FrameInfo2 getTextureFormat() {
            // Before any acquire, the default parameters are returned, so callers never get null.
            if (null == activeRenderParams) {
                activeRenderParams = defaultRenderParams;
            }
            return activeRenderParams;
        }

        @Override
        public DetectResult getDetectResult() {
            return detectResult;
        }

        @Override
        public boolean valid() {
            return frameValid;
        }
    }

}
