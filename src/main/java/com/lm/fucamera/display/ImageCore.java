/*
 * Builds and wires the camera preview pipeline. The constructor picks an image provider, creates a
 * DisplayRender target and a SurfaceRenderer that joins the two; setGlView then attaches that
 * renderer to a CameraGlView. Most public methods forward to one of these parts, so the core holds
 * little state of its own beyond the preview size, fit mode and grid flag. setGlView configures
 * the view, gives the render target a GlExecutor that routes redraws and queued tasks to the view,
 * and sizes the surface after the first layout.
 */
package com.lm.fucamera.display;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.view.ViewTreeObserver;

import com.lm.camerabase.config.CameraConfig;
import com.lm.camerabase.event.EventBus;
import com.lm.camerabase.event.EventListener;
import com.lm.camerabase.utils.LogUtils;
import com.lm.facevision.FaceVisionManager;
import com.lm.fucamera.camera.CameraController;
import com.lm.fucamera.buffer.CameraApi;
import com.lm.fucamera.cache.FrameCache;
import com.lm.fucamera.filter.FilterConfig;
import com.lm.fucamera.render.FrameRender;
import com.lm.fucamera.render.NormalFrameRender;

/**
 * 特效处理类
 */
public class ImageCore {
    static final String TAG = "FuImageCore";

    protected ImageProvider imageProvider;
    protected final RenderTarget<GlExecutor> renderTarget;


    static final int DEFAULT_WIDTH = 720;
    static final int DEFAULT_HEIGHT = 1280;

    protected CameraGlView glView;
    // 支持自适应的初始size
    protected int previewWidth = DEFAULT_WIDTH;
    protected int previewHeight = DEFAULT_HEIGHT;
    protected final SurfaceRenderer surfaceRenderer;
    /**
     * The same object is handed to the SurfaceRenderer in the constructor and returned by both
     * getBeautyConfig and getBuildPreviewConfig.
     */
    protected CameraConfig buildPreviewConfig = new CameraConfig();
    /**
     * When true, updateSurfaceSize leaves the surface alone if the view is no larger than the
     * preview size in both directions.
     */
    private boolean fitToView = true;
    protected volatile boolean gridEnabled = false;

    protected CameraController cameraController;


    /**
     * Created lazily around the shared SurfaceRenderer on the first call; later calls return the
     * same controller.
     */
    public CameraController getCameraController() {
        if (cameraController == null) {
            cameraController = new CameraController(surfaceRenderer);
        }
        return cameraController;
    }

    public void setRenderListener(RenderListener listener) {
        surfaceRenderer.setRenderListener(listener);
    }

    /**
     * The listener hears the camera engine's events (camera opened, preview started, ...) on the
     * engine's event thread, for as long as the process lives.
     */
    public void addCameraEventListener(EventListener listener) {
        EventBus.getInstance().addListener(listener);
    }

    /**
     * Whether the preview is to show the composition grid. The GL chain draws no grid of its own
     * (the camera screens lay theirs over the preview as a view), so the core keeps the flag and
     * redraws.
     */
    public void setGridEnabled(boolean enabled) {
        gridEnabled = enabled;
        requestRender();
    }

    /**
     * reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 means ES 2.0 and
     * 0x30000 means ES 3.0; any higher device version passes as well.
     */
    private boolean isGlEs20Supported(Context context) {
        final ActivityManager activityManager =
            (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final ConfigurationInfo configurationInfo =
            activityManager.getDeviceConfigurationInfo();

        final boolean supportsEs2 =
            configurationInfo.reqGlEsVersion >= 0x20000;

        return supportsEs2;
    }


    protected boolean isGlEs30Supported(Context context) {
        final ActivityManager activityManager =
            (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final ConfigurationInfo configurationInfo =
            activityManager.getDeviceConfigurationInfo();

        final boolean supportsEs3 =
            configurationInfo.reqGlEsVersion >= 0x30000;
        return supportsEs3;
    }

    /**
     * 设置绘制view
     *
     * @param surfaceView 绘制view
     */
    public void setGlView(CameraGlView surfaceView) {
        // The client version and the EGL config chooser are set before setRenderer, as
        // GLSurfaceView requires. The config asks for 8 bits per RGBA channel, a 16-bit depth
        // buffer and no stencil, matching the RGBA_8888 surface format.
        this.glView = surfaceView;
        this.glView.setEGLContextClientVersion(2);
        this.glView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        this.glView.getHolder().setFormat(PixelFormat.RGBA_8888);
        this.glView.setRenderer(surfaceRenderer);
        // The render mode can only be set after setRenderer. In when-dirty mode a frame is drawn
        // only on requestRender, so every change that should appear on screen calls it.
        this.glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        this.glView.requestRender();
        // Adapter through which the render target reaches the view: redraw requests, runnables for
        // the GL thread, the render mode and the swap listener.
        GlExecutor callback = new GlExecutor() {
            @Override
            public void requestRender() {
                glView.requestRender();
            }

            @Override
            public void queueEvent(Runnable runnable) {
                glView.queueEvent(runnable);
            }

            @Override
            public void setMode(int mode) {
                glView.setRenderMode(mode);
            }

            @Override
            public void setOnSwapListener(CameraGlView.SwapListener swapListener) {
                glView.setOnSwapListener(swapListener);
            }
        };
        // The surface renderer receives the view's buffer-swap callbacks.
        callback.setOnSwapListener(surfaceRenderer);
        renderTarget.setListener(callback);
        // Sizes the surface once, after the next layout, when the view's width and height are
        // known.
        this.glView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener());
    }

    /**
     * Non-positive sizes are ignored; valid ones reapply the surface fit at once.
     */
    public void setPreviewSize(int width, int height) {
        if (width > 0 && height > 0) {
            this.previewWidth = width;
            this.previewHeight = height;
            updateSurfaceSize();
        }
    }

    /**
     * Gives the surface a fixed buffer size with the view's aspect ratio, capped by the preview
     * size in the constraining direction; an unmeasured dimension falls back to the preview size.
     * Examples with a 720x1280 preview: a 1080x2160 view (ratio 0.5 < 0.5625) gets 640x1280, a
     * 1080x1440 view (0.75) gets 720x960, and a 1080x1920 view with the same ratio gets 720x1280.
     */
    public void updateSurfaceSize() {
        if (glView == null) return;
        int viewWidth = glView.getWidth();
        int viewHeight = glView.getHeight();
        // With fitToView set, a view that has not yet been measured (0x0) also returns here.
        if (fitToView && viewWidth <= previewWidth && viewHeight <= previewHeight) {
            // 没有填满父窗口的时候，不用做自适应
            return;
        }

        viewWidth = viewWidth > 0 ? viewWidth : previewWidth;
        viewHeight = viewHeight > 0 ? viewHeight : previewHeight;
        float viewRatio = viewWidth * 1f / viewHeight;
        float previewRatio = previewWidth * 1f / previewHeight;

        int fixWidth, fixHeight;
        if (viewRatio > previewRatio) {
            fixWidth = previewWidth;
            fixHeight = (int) (fixWidth / viewRatio);
        } else if (viewRatio < previewRatio) {
            fixHeight = previewHeight;
            fixWidth = (int) (fixHeight * viewRatio);
        } else {
            fixWidth = previewWidth;
            fixHeight = previewHeight;
        }
        glView.getHolder().setFixedSize(fixWidth, fixHeight);
    }

    /**
     * Starts recording frames into the given cache; startPreview and resetRecorder both stop it.
     */
    public void capture(FrameCache cache) {
        surfaceRenderer.startRecord(cache);
    }


    public void startPreview() {
        surfaceRenderer.stopRecord();
    }

    /**
     * Drops any recording on the surface renderer, as startPreview does.
     */
    public void resetRecorder() {
        surfaceRenderer.stopRecord();
    }

    /**
     * The beauty choices of this core's captures (the preview config the renderer holds).
     */
    public CameraConfig getBeautyConfig() {
        return buildPreviewConfig;
    }

    /**
     * Sets how often the face detector runs, in milliseconds.
     */
    public void setDetectInterval(int intervalMs) {
        FaceVisionManager.getInstance().setDetectInterval(intervalMs);
    }

    /**
     * The flags reach the image provider as its tag; the call is ignored when there is no
     * provider.
     */
    public void setDetectFlags(String flags) {
        if (imageProvider != null) {
            imageProvider.setTag(flags);
        }
    }

    public Point getPreviewSize() {
        return renderTarget.getPreviewSize();
    }


    public void setOrientation(int isHorizontal) {
        imageProvider.setOrientation(isHorizontal);
    }

    /**
     * Deprecated: the callback is neither stored nor used.
     */
    @Deprecated
    public void addFaceCallback(ImageProvider.FaceCallback callback) {
    }

    public void addDetectListener(FeatureFlags featureFlags) {
        imageProvider.addDetectListener(featureFlags);
    }

    public void requestRender() {
        if (glView != null) {
            glView.requestRender();
        }
    }

    public void setCameraRotation(int rotation) {

    }


    /**
     * The render target only queues the switch; the redraw request lets a following frame apply
     * it.
     */
    public void setFrameRender(FrameRender frameRender) {
        renderTarget.setFrameRender(frameRender);
        requestRender();
    }

    /**
     * The value 1 makes DisplayRender shrink face landmarks before drawing.
     */
    public void setRotation(int rotation) {
        renderTarget.setRotation(rotation);
    }

    /**
     * Draws with the render target's frame render for the front camera (true) or the back one.
     */
    public void setRenderMirror(boolean frontRender) {
        renderTarget.setMirror(frontRender);
    }

    /**
     * Releases only the surface renderer; the view and the listeners stay attached.
     */
    public void uninit() {
        LogUtils.i(TAG, "uninit all, surfaceView: " + glView);
        if (surfaceRenderer != null) {
            surfaceRenderer.release();
        }
    }

    public void addRenderCallback(ImageProvider.BitmapCallback callback) {
        imageProvider.addRenderCallback(callback);
    }

    /**
     * 清除所有特效
     */
    public void clearEffects() {
        surfaceRenderer.clear();
    }

    public enum ScaleType {
        CENTER_INSIDE,
        CENTER_CROP
    }


    public enum ImageInputType {
        SURFACE_TEXTURE,
        YUV
    }

    /**
     * Throws IllegalStateException on devices without ES 2.0. The provider type follows
     * CameraApi.DEFAULT_FLAG, and audio recording is enabled only where ES 3.0 is reported. The
     * initial NormalFrameRender is only queued, and takes effect on the first drawn frame after
     * the target is inited.
     */
    ImageCore(Context context, boolean useYuv) {
        if (!isGlEs20Supported(context)) {
            throw new IllegalStateException("OpenGL ES 2.0 is not supported on this phone.");
        }
        if (CameraApi.DEFAULT_FLAG) {
            imageProvider = new CameraV1SurfaceTextureImageProvider();
        } else {
            imageProvider = new NV21ImageProvider();
        }
        renderTarget = new DisplayRender();
        surfaceRenderer = new SurfaceRenderer(imageProvider, renderTarget, buildPreviewConfig);
        surfaceRenderer.setRecordAudio(isGlEs30Supported(context));
        renderTarget.setFrameRender(new NormalFrameRender());
        logBuildConfig();
    }

    ImageCore(Context context) {
        this(context, false);
    }

    public void postFilter(FilterConfig filterConfig) {
        surfaceRenderer.postFilter(filterConfig);
    }

    /**
     * Always reports YUV, whichever provider the constructor chose.
     */
    public ImageInputType getInputType() {
        return ImageInputType.YUV;
    }

    public CameraConfig getBuildPreviewConfig() {
        return buildPreviewConfig;
    }

    /**
     * Logs one fixed block of build details for the bundled modules at info level; nothing in it
     * is computed.
     */
    private void logBuildConfig() {
        StringBuilder sb = new StringBuilder();
        sb.append("**************************FuCamera BuildConfig begin**************************\n");

        sb.append("camerabase:\n");
        sb.append("[branch      ] ").append("master-forQ").append("\n");
        sb.append("[revision    ] ").append("743").append("\n");
        sb.append("[commitId    ] ").append("a12016c82049edf940e6a02b59617463512f2387").append("\n");
        sb.append("[time        ] ").append("2018/11/06 16:40:41.976").append("\n");
        sb.append("[versionName ] ").append("1.8.5.6-forQ").append("\n\n");

        sb.append("fucv:\n");
        sb.append("[branch      ] ").append("master-forQ").append("\n");
        sb.append("[revision    ] ").append("743").append("\n");
        sb.append("[commitId    ] ").append("a12016c82049edf940e6a02b59617463512f2387").append("\n");
        sb.append("[time        ] ").append("2018/11/06 16:40:42.021").append("\n");
        sb.append("[versionName ] ").append("1.8.5.6-forQ").append("\n\n");

        sb.append("cvlib:\n");
        sb.append("[branch      ] ").append("feature/android_dev_forQ").append("\n");
        sb.append("[revision    ] ").append("129").append("\n");
        sb.append("[commitId    ] ").append("cdcbcc1e1c28897c9bfcc5190ca03996aa2e9243").append("\n");
        sb.append("[time        ] ").append("2018/11/05 10:36:44.370").append("\n");
        sb.append("[versionName ] ").append("1.8.5-forQ").append("\n\n");

        sb.append("fucamera:\n");
        sb.append("[branch      ] ").append("master-forQ").append("\n");
        sb.append("[revision    ] ").append("743").append("\n");
        sb.append("[commitId    ] ").append("a12016c82049edf940e6a02b59617463512f2387").append("\n");
        sb.append("[time        ] ").append("2018/11/06 16:40:41.919").append("\n");
        sb.append("[versionName ] ").append("1.8.5.6-forQ").append("\n");

        sb.append("**************************FuCamera BuildConfig end**************************\n");

        LogUtils.i("FuCamera_BuildConfig", sb.toString());
    }

    /**
     * Reapplies the surface fit at once, so the new mode takes effect without waiting for a
     * layout.
     */
    public void setFitToView(boolean fitToView) {
        this.fitToView = fitToView;
        updateSurfaceSize();
    }

    public void setPreviewMirror(boolean previewMirror) {
        surfaceRenderer.setPreviewMirror(previewMirror);
    }


    /**
     * Removes itself before resizing, so it fires only for the first layout after setGlView.
     */
    class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            glView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            updateSurfaceSize();
        }
    }

}
