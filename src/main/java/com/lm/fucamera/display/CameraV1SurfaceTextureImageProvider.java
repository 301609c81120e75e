/*
 * Pulls camera preview frames from a SurfaceTexture on its own handler thread and copies each into
 * one of three FBO-backed textures in frameQueue, which renderers read through PreviewFrameHolder.
 * start() creates that thread, an EGL context shared with the caller's current context, and the
 * external texture. Each onFrameAvailable then posts the copy to that thread. Readers call
 * getFrameHolder, or takeFrame, then markConsumed, in strict turn. release() tears everything down
 * on the handler thread and blocks the caller until it finishes, while cameraLock guards the
 * surfaceTexture field and textureInfo.textureId.
 */
package com.lm.fucamera.display;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.lm.camerabase.common.FrameInfoManager;
import com.lm.camerabase.egl.EglCore;
import com.lm.camerabase.egl.Egl14Core;
import com.lm.camerabase.egl.OffscreenSurface;
import com.lm.camerabase.detect.DetectResult;
import com.lm.camerabase.event.EventBus;
import com.lm.camerabase.event.PooledEvent;
import com.lm.camerabase.frame.FboFrameSource;
import com.lm.camerabase.frame.FrameSource;
import com.lm.camerabase.frame.WrappedTexture;
import com.lm.camerabase.frame.YuvFrameTexture;
import com.lm.camerabase.render.LandmarkDrawer;
import com.lm.camerabase.render.Projection;
import com.lm.camerabase.render.Renderer;
import com.lm.camerabase.utils.BitmapTextures;
import com.lm.camerabase.utils.LogUtils;
import com.lm.fucamera.buffer.BaseCamera;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

public class CameraV1SurfaceTextureImageProvider extends BaseImageProvider implements SurfaceTexture.OnFrameAvailableListener {
    private static final boolean DEBUG = false;
    private static final String TAG = "CameraV1SurfaceTextureImageProvider";
    private SurfaceTexture surfaceTexture;
    private EglCore eglCore = null;
    private OffscreenSurface offscreenSurface = null;
    /**
     * Volatile because callback threads read it while quitHandler clears it on the handler thread;
     * while it is null, frame callbacks post nothing and the frames are dropped.
     */
    private volatile Handler handler = null;

    private LandmarkDrawer frameProcessor = null;

    /**
     * When the camera reports a SurfaceTexture other than the one attached, re-initialisation is
     * posted to the handler thread, because attaching needs the EGL context made current there.
     */
    private BaseCamera.TextureListener frameCallback = new BaseCamera.TextureListener() {
        @Override
        public void onFrameAvailable(final SurfaceTexture texture) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.i(TAG, "surface texture " + surfaceTexture + " callback surface texture " + texture);
                        if (texture != null && surfaceTexture != texture) {
                            initSurfaceTexture();
                        }
                    }
                });
            }
        }
    };

    /**
     * Reused for every frame. textureId is the external texture the SurfaceTexture is attached to,
     * and 0 means none is attached.
     */
    private FboFrameSource.FboFrameRequest textureInfo = new FboFrameSource.FboFrameRequest();
    private PreviewFrameHolder frameHolder = new PreviewFrameHolder();

    @Override
    public FrameResult getCurrentFrame() {
        return getFrameHolder();
    }

    CameraV1SurfaceTextureImageProvider() {
        camera.setTextureListener(frameCallback);
    }

    @Override
    public void init() {
        useSensorDirection = settings.isFeatureThree();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void start() {
        // Returns early only when state is 1 and preview is running, so a repeated start does not
        // post the setup again.
        if (1 == mState && camera.isPreviewRunning()) {
            LogUtils.w(TAG, "camera has already start~~");
            return;
        }

        if (!directionDetector.isRunning()) {
            directionDetector.start();
        }

        firstFrameFlag.set(true);
        if (faceDetector != null) {
            faceDetector.prepare();
        }
        // Read on the calling thread before posting, since on the handler thread no context would
        // be current. It is passed to Egl14Core there as the context to share with.
        final EGLContext eglContext = EGL14.eglGetCurrentContext();

        getOrCreateHandler().post(new Runnable() {
            @Override
            public void run() {
                //准备好了显存和texture
                if (eglCore == null) {
                    // Runs only on the first start after construction or release. The 1x1
                    // offscreen surface exists only so the context can be made current for texture
                    // creation and attachAttach.
                    eglCore = new Egl14Core(eglContext, 0);
                    offscreenSurface = new OffscreenSurface(eglCore, 1, 1);
                    offscreenSurface.makeCurrent();
                    initSurfaceTexture();
                }

                // Refills only when the queue is not full: three new wrapped FBO textures replace
                // its contents, clearAll before fillData.
                if (frameQueue != null && !frameQueue.isFull()) {
                    List<WrappedTexture> textures = new ArrayList<>(3);
                    for (int i = 0; i < 3; i++) {
                        FboFrameSource frameSource = new FboFrameSource() {
                            @Override
                            protected Renderer createRenderer(Projection projection) {
                                return super.createRenderer(projection);
                            }
                        };
                        WrappedTexture wrappedTexture = new WrappedTexture(frameSource);
                        textures.add(wrappedTexture);
                    }
                    frameQueue.clearAll();
                    frameQueue.fillData(textures);
                    frameQueue.setListener(CameraV1SurfaceTextureImageProvider.this);
                }
                camera.takePicture(null);
            }
        });
        // State 4 is kept as it is; any other state becomes 1.
        mState = (4 == mState ? 4 : 1);
    }

    @Override
    public void resume() {
        if (!directionDetector.isRunning()) {
            directionDetector.start();
        }
        // Only states 2 and 3 return to 1, so a released provider (-1) stays released.
        if (2 == mState || 3 == mState) {
            mState = 1;
        }
    }

    @Override
    public void stop() {
        if (directionDetector.isRunning()) {
            directionDetector.stop();
        }
        mState = 3;
    }

    @Override
    public void release() {
        // The caller waits on this until the posted teardown signals. If there is no handler,
        // nothing is posted and release returns at once. An interrupt ends the wait early, and
        // teardown may still be running.
        final Semaphore semaphore = new Semaphore(0);
        if (directionDetector.isRunning()) {
            directionDetector.stop();
        }

        firstFrameFlag.set(true);
        mState = -1;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    camera.release();
                    // Taken under the same lock as initSurfaceTexture, so the texture field and id
                    // are cleared together.
                    synchronized (cameraLock) {
                        camera.releaseTexture();
                        surfaceTexture = null;
                        textureInfo.textureId = 0;
                    }

                    if (frameQueue != null) {
                        frameQueue.clearAll();
                    }

                    if (offscreenSurface != null) {
                        offscreenSurface.release();
                        offscreenSurface = null;
                    }
                    if (eglCore != null) {
                        eglCore.release();
                        eglCore = null;
                    }

                    // Quits the looper before signalling, so the next start builds a fresh thread
                    // through getOrCreateHandler.
                    quitHandler();
                    semaphore.release();
                }
            });

            try {
                LogUtils.i(TAG, "wait to release finish~~");
                semaphore.acquire();
                LogUtils.i(TAG, "release finish~~");
            } catch (InterruptedException e) {
                LogUtils.w(TAG, "release waiter interrupt~~");
            }
        }
    }

    // Takes the next readable frame and hands its detection result to the landmark drawer.
    public PreviewFrameHolder getFrameHolder() {
        WrappedTexture frame = frameHolder.takeFrame();
        // With no readable frame the holder is still returned, with valid() false.
        if (frame == null) {
            return frameHolder;
        }
        if (frameProcessor != null) {
            frameProcessor.updateLandmarks(frame.getDetectResult());
        }
        return frameHolder;
    }

    @Override
    public void processFrame() {

    }

    @Override
    public void releaseGl() {
        if (frameProcessor != null) {
            frameProcessor.destroy();
            frameProcessor = null;
        }
    }

    private android.os.Handler getOrCreateHandler() {
        if (handler == null) {
            HandlerThread handlerThread = new HandlerThread("surface-texture-handler");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
        return handler;
    }

    private void quitHandler() {
        if (handler != null) {
            Looper looper = handler.getLooper();
            looper.quit();
            handler = null;
        }
    }

    /**
     * Must run on the handler thread with the context current, because it deletes, generates and
     * attaches GL textures. If the camera hands back the texture already attached, it returns.
     * Otherwise the old id is deleted, a new one is generated and the texture is attached to it.
     */
    private void initSurfaceTexture() {
        synchronized (cameraLock) {
            SurfaceTexture surfaceTexture = camera.awaitTexture();
            if (surfaceTexture != null && surfaceTexture == this.surfaceTexture) {
                LogUtils.i(TAG, "surface texture has inited" + surfaceTexture);
                return;
            }
            this.surfaceTexture = surfaceTexture;
            if (textureInfo.textureId != 0) {
                GLES20.glDeleteTextures(1, new int[]{textureInfo.textureId}, 0);
            }
            textureInfo.textureId = BitmapTextures.genTextureId();

            LogUtils.i(TAG, "initSurfaceTexture surface texture " + this.surfaceTexture);
            if (this.surfaceTexture != null) {
                try {
                    this.surfaceTexture.attachToGLContext(textureInfo.textureId);
                } catch (Exception e) {
                    GLES20.glDeleteTextures(1, new int[]{textureInfo.textureId}, 0);
                    this.surfaceTexture = null;
                    textureInfo.textureId = 0;
                    LogUtils.e(TAG, e.toString(), new Throwable());
                    if (camera != null) {
                        camera.openWithCallback(null, null);
                    }
                    return;
                }
                if (this.surfaceTexture != null) {
                    this.surfaceTexture.setOnFrameAvailableListener(this);
                    Matrix.setIdentityM(textureInfo.mvpMatrix, 0);
                    try {
                        // Latches any frame already pending; failures here are ignored.
                        this.surfaceTexture.updateTexImage();
                    } catch (Exception e) {
                    }
                }
            }
        }

    }

    @Override
    public void onFrameAvailable(SurfaceTexture texture) {
        // Logs frames counted per window of just over one second; the frame that closes a window
        // resets the count and is not counted itself.
        if (System.currentTimeMillis() - lastFpsTime > 1000) {
            lastFpsTime = System.currentTimeMillis();
            LogUtils.i(TAG, "on preview Frame fps:" + frameCount);
            frameCount = 0;
        } else {
            frameCount++;
        }


        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Drops callbacks from a texture that has been replaced or released since the
                    // post.
                    if (surfaceTexture == null) {
                        LogUtils.e(TAG, "mSurfaceTexture == null");
                        return;
                    }
                    if (texture != surfaceTexture) {
                        LogUtils.e(TAG, "surfaceTexture != mSurfaceTexture");
                        return;
                    }

                    // firstFrameFlag is set back to true by start and release, so event 22 is
                    // posted once per start.
                    if (firstFrameFlag.compareAndSet(true, false)) {
                        //surfaceTexture 刷新成功
                        EventBus.getInstance().getPublisher().post(PooledEvent.obtain(22));
                    }

                    try {
                        // Latched before the state check, so frames are still taken from the
                        // texture while state 2 skips processing.
                        surfaceTexture.updateTexImage();
                    } catch (Throwable e) {
                        LogUtils.e(TAG, "mSurfaceTexture updateTexImage exception:" + e);
                    }

                    if (2 == mState) {
                        LogUtils.i(TAG, "onPreviewFrame taking picture, freeze!!" + this);
                        return;
                    }

                    FrameInfoManager infoManager = FrameInfoManager.getInstance();
                    frameOrientation = infoManager.getObjectRotation(camera.getRawParameters());
                    frameMirrored = infoManager.isObjectMirror(camera.getRawParameters());
                    previewWidth = infoManager.getWidth();
                    previewHeight = infoManager.getHeight();
                    // A null slot means no preview texture is free, and this frame is dropped.
                    WrappedTexture texture = frameQueue.requestPreviewData();
                    if (texture == null) {
                        return;
                    }

                    // The SurfaceTexture's transform is copied into the reused request, then
                    // orientation, mirroring, preview, surface and crop sizes are applied before
                    // processing into the slot.
                    surfaceTexture.getTransformMatrix(textureInfo.mvpMatrix);
                    textureInfo.update(frameOrientation, frameMirrored, previewWidth, previewHeight, surfaceWidth, surfaceHeight, cropRect);
                    texture.process(textureInfo);
                    texture.setFlags(getDirection());
                    // takePictureMode is read and reset under captureLock, so a request affects
                    // only one frame. Modes 1 and 2 move to state 2, which stops processing of
                    // later frames; mode 2 also calls takePicture.
                    synchronized (captureLock) {
                        switch (takePictureMode) {
                            case 1:
                                mState = 2;
                                texture.setFormat(17);
                                break;
                            case 2:
                                mState = 2;
                                texture.setFormat(19);
                                takePicture();
                                break;
                            default:
                                texture.setFormat(16);
                                break;
                        }
                        takePictureMode = 0;
                    }
                    // The slot goes back to the queue before the callback and event 14, so a
                    // renderer woken by them can already take it.
                    frameQueue.putBackPreview(texture);
                    if (callback != null) {
                        callback.onFrame(null, previewWidth, previewHeight);
                    }
                    EventBus.getInstance().getPublisher().post(PooledEvent.obtain(14));
                }
            });
        }
    }

    @Override
    public void addRenderCallback(BitmapCallback callback) {
    }


    /**
     * A single reusable FrameResult. takeFrame fills it from the next render slot, and
     * markConsumed must follow before the next takeFrame, or ProviderException is thrown.
     */
    class PreviewFrameHolder implements FrameResult {
        private boolean frameTaken = false;
        private WrappedTexture currentFrame = null;
        private int frameId = -1;
        private FrameSource.FrameInfo2 defaultFrameInfo = new FboFrameSource.FboFrameInfo();
        private FrameSource.FrameInfo2 frameInfo = null;
        private DetectResult detectResult = new DetectResult();
        private boolean hasFrame = false;

        @Override
        public Object getData() {
            return currentFrame;
        }

        public WrappedTexture takeFrame() {
            if (frameTaken) {
                throw new ProviderException("last time had not retrieve.");
            }

            currentFrame = frameQueue.requestRenderData();
            if (currentFrame == null) {
                hasFrame = false;
                return null;
            }

            hasFrame = true;
            detectResult = currentFrame.getDetectResult();
            frameId = currentFrame.getTexture();
            frameTaken = true;
            // A format 18 frame gets a new snapshot copied from its delegate. Other formats copy
            // into the shared defaultFrameInfo, which the next take overwrites.
            if (currentFrame.getFormat() == 18) {
                frameInfo = new YuvFrameTexture.TextureSnapshot();
                frameInfo.copyFrom(currentFrame.getDelegate());
            } else {
                frameInfo = defaultFrameInfo;
                frameInfo.copyFrom(currentFrame);
            }
            return currentFrame;
        }

        @Override
        public void markConsumed() {
            frameTaken = false;
            // A format 18 frame is released rather than requeued. Any other frame is put back, and
            // only when putBackRender returns true is another render requested.
            if (currentFrame != null && currentFrame.getFormat() == 18) {
                currentFrame.release();
                currentFrame = null;
            } else {
                if (frameQueue.putBackRender(currentFrame)) {
                    if (renderer == null) {
                        return;
                    }
                    renderer.requestRender();
                }
            }
        }

        @Override
        public int getTextureId() {
            return frameId;
        }

        @Override
        public FrameSource.FrameInfo2 getTextureFormat() {
            // Before any take, the default info is returned, never null.
            if (frameInfo == null) {
                frameInfo = defaultFrameInfo;
            }
            return frameInfo;
        }

        @Override
        public DetectResult getDetectResult() {
            return detectResult;
        }

        @Override
        public boolean valid() {
            return hasFrame;
        }
    }
}
