package com.lm.camerabase.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.view.TextureView;

import com.lm.camerabase.core.CoreApi;
import com.lm.camerabase.utils.LogUtils;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

/**
 * A TextureView with its own GL thread, in the manner of GLSurfaceView: when the view's surface
 * texture becomes available the GL thread makes an EGL context and window surface on it and tells
 * the render (a CoreApi); render requests draw one frame and swap it to the view. Work can be
 * queued onto the GL thread. Subclasses may take over the create and size-change steps.
 */
public class GLTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    private static final String TAG = "GLTextureView";

    public static final int RENDERMODE_WHEN_DIRTY = 0;
    public static final int RENDERMODE_CONTINUOUSLY = 1;

    private static final int MSG_CREATE = 1;
    private static final int MSG_CHANGE = 2;
    private static final int MSG_DRAW = 3;
    private static final int MSG_DESTROY = 4;

    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    private static final int EGL_OPENGL_ES2_BIT = 4;
    /** Frame interval of the continuous render mode, about 60 frames a second. */
    private static final long FRAME_INTERVAL_MS = 16;

    /**
     * A surface size in pixels.
     */
    public static class Size {
        public final int width;
        public final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * What the create step gets: the context to share GL objects with (none: EGL_NO_CONTEXT) and
     * the size of the new surface.
     */
    public static class CreateParams {
        public final EGLContext sharedContext;
        public final Size surfaceSize;

        public CreateParams(EGLContext sharedContext, Size surfaceSize) {
            this.sharedContext = sharedContext;
            this.surfaceSize = surfaceSize;
        }
    }

    /** Set by initGL on the GL thread. */
    protected GL mGL;
    protected EGLConfig mEglConfig;

    private EGL10 egl;
    private EGLDisplay eglDisplay;
    private EGLContext eglContext;
    private EGLSurface eglSurface;
    private volatile SurfaceTexture surfaceTexture;

    private volatile CoreApi render;
    private volatile int renderMode = RENDERMODE_WHEN_DIRTY;
    /** Null once the surface is destroyed: the thread ends then, and a new surface starts another. */
    private HandlerThread glThread;
    private volatile Handler glHandler;

    public GLTextureView(Context context) {
        this(context, null);
    }

    public GLTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GLTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        startGlThread();
    }

    private void startGlThread() {
        glThread = new HandlerThread(TAG);
        glThread.start();
        glHandler = new Handler(glThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleGlMessage(msg);
            }
        };
    }

    /**
     * Prepares the view: it listens to its own surface texture. Subclasses that override it set
     * the listener themselves.
     */
    public void init() {
        setSurfaceTextureListener(this);
    }

    public void setRender(CoreApi render) {
        this.render = render;
    }

    public CoreApi getRender() {
        return render;
    }

    /**
     * Queues work onto the GL thread, after the frames and work already queued. Work queued after
     * the surface is destroyed, before a new one comes, is dropped: there is no GL thread then.
     */
    public void runOnGLThread(Runnable runnable) {
        glHandler.post(runnable);
    }

    /**
     * RENDERMODE_WHEN_DIRTY draws on requestRender only; RENDERMODE_CONTINUOUSLY keeps drawing.
     */
    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
        if (renderMode == RENDERMODE_CONTINUOUSLY) {
            requestRender();
        }
    }

    /**
     * Asks for one frame; requests that arrive before it is drawn are merged into it. Nothing is
     * drawn while there is no surface.
     */
    public void requestRender() {
        if (surfaceTexture == null) {
            return;
        }
        glHandler.removeMessages(MSG_DRAW);
        glHandler.sendEmptyMessage(MSG_DRAW);
    }

    /**
     * On the GL thread, once the surface texture is there: makes the EGL context (sharing with
     * sharedContext) and a window surface on the texture, makes them current and sets mGL and
     * mEglConfig.
     */
    public void initGL(EGLContext sharedContext) {
        egl = (EGL10) EGLContext.getEGL();
        eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        egl.eglInitialize(eglDisplay, new int[2]);
        int[] attributes = {
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_DEPTH_SIZE, 16,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT,
                EGL10.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        egl.eglChooseConfig(eglDisplay, attributes, configs, 1, new int[1]);
        mEglConfig = configs[0];
        int[] contextAttributes = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
        eglContext = egl.eglCreateContext(eglDisplay, mEglConfig,
                sharedContext != null ? sharedContext : EGL10.EGL_NO_CONTEXT, contextAttributes);
        eglSurface = egl.eglCreateWindowSurface(eglDisplay, mEglConfig, surfaceTexture, null);
        egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
        mGL = eglContext.getGL();
    }

    /**
     * On the GL thread: clears the surface to transparent.
     */
    public void clear() {
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    /**
     * The create step, on the GL thread; msg.obj is the CreateParams.
     */
    public void handleCreateMsg(GLTextureView view, Message msg) {
        CreateParams params = (CreateParams) msg.obj;
        view.initGL(params.sharedContext);
        view.clear();
        CoreApi core = view.getRender();
        if (core != null) {
            core.notifySurfaceCreated();
            core.onSurfaceChanged(params.surfaceSize.width, params.surfaceSize.height);
        }
    }

    /**
     * The size-change step, on the GL thread; msg.obj is the new Size.
     */
    public void handleChangeMsg(GLTextureView view, Message msg) {
        Size size = (Size) msg.obj;
        CoreApi core = view.getRender();
        if (core != null) {
            core.onSurfaceChanged(size.width, size.height);
        }
    }

    private void handleGlMessage(Message msg) {
        switch (msg.what) {
            case MSG_CREATE:
                handleCreateMsg(this, msg);
                break;
            case MSG_CHANGE:
                if (eglSurface != null) {
                    handleChangeMsg(this, msg);
                }
                break;
            case MSG_DRAW:
                drawOnGlThread();
                break;
            case MSG_DESTROY:
                releaseGlOnGlThread();
                break;
            default:
                break;
        }
    }

    private void drawOnGlThread() {
        if (eglSurface == null) {
            return;
        }
        CoreApi core = render;
        if (core != null) {
            core.drawFrame();
        }
        egl.eglSwapBuffers(eglDisplay, eglSurface);
        if (renderMode == RENDERMODE_CONTINUOUSLY) {
            glHandler.sendEmptyMessageDelayed(MSG_DRAW, FRAME_INTERVAL_MS);
        }
    }

    private void releaseGlOnGlThread() {
        glHandler.removeMessages(MSG_DRAW);
        CoreApi core = render;
        if (core != null) {
            core.releaseRenderer();
        }
        if (eglSurface != null) {
            egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            egl.eglDestroySurface(eglDisplay, eglSurface);
            egl.eglDestroyContext(eglDisplay, eglContext);
            eglSurface = null;
            eglContext = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        LogUtils.i(TAG, "surface available " + width + "x" + height);
        surfaceTexture = surface;
        if (glThread == null) {
            startGlThread();
        }
        glHandler.obtainMessage(MSG_CREATE, new CreateParams(EGL10.EGL_NO_CONTEXT, new Size(width, height)))
                .sendToTarget();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        glHandler.obtainMessage(MSG_CHANGE, new Size(width, height)).sendToTarget();
    }

    /**
     * The GL objects are released on the GL thread, which then ends; the texture is released by
     * the view.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        surfaceTexture = null;
        glHandler.sendEmptyMessage(MSG_DESTROY);
        glThread.quitSafely();
        glThread = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
