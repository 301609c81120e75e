/*
 * Runs an ImageCore on a texture view rather than a GL surface view. bindTextureView routes the
 * render target's executor calls to that view. The CoreApi surface methods forward to the surface
 * renderer using the GL object and EGL config stored by setGlContext; until that call, or while
 * there is no surface renderer, they do nothing. Teardown is split: the image provider is released
 * on the calling thread, while GL objects are freed by a task on the view's GL thread.
 */
package com.lm.fucamera.display;

import android.content.Context;
import android.opengl.GLES20;

import com.lm.camerabase.core.CoreApi;
import com.lm.camerabase.utils.LogUtils;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

/**
 * 通过texture view进行显示
 */

public class GlCameraCore extends ImageCore implements CoreApi {

    private FuCameraTextureView textureView;
    private GL mGL;
    private EGLConfig mEglConfig;
    /**
     * Default preview size until setPreviewSize is called; onSurfaceChanged passes it to onGlFrame
     * as the destination size.
     */
    private int viewWidth = 480;
    private int viewHeight = 864;

    public GlCameraCore(Context context) {
        super(context, true);
    }

    public void bindTextureView(FuCameraTextureView textureView) {
        this.textureView = textureView;
        // Routes the renderer's render requests, GL-thread work and render-mode changes to the
        // bound texture view. Call this before anything uses the render target's executor.
        renderTarget.setListener(new GlExecutor() {
            @Override
            public void requestRender() {
                GlCameraCore.this.textureView.requestRender();
            }

            @Override
            public void queueEvent(Runnable r) {
                GlCameraCore.this.textureView.runOnGLThread(r);
            }

            @Override
            public void setMode(int renderMode) {
                GlCameraCore.this.textureView.setRenderMode(renderMode);
            }

            @Override
            public void setOnSwapListener(CameraGlView.SwapListener listener) {
            }
        });
    }

    public void setGlContext(GL gl, EGLConfig config) {
        mGL = gl;
        mEglConfig = config;
    }

    @Override
    public void setPreviewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    public void releaseCore() {
        imageProvider.release();
        // Without a bound view there is no GL thread to queue on, so only the provider is
        // released.
        if (textureView != null) {
            textureView.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    imageProvider.releaseGl();
                }
            });
        }
    }

    @Override
    public void requestRender() {
        if (textureView != null) {
            textureView.requestRender();
        }
    }

    @Override
    public void uninit() {
        LogUtils.i("FuImageCore", "uninit all");
        // Unlike releaseCore, nothing at all is released when no view is bound, and the GL task
        // frees the surface renderer rather than the provider's GL objects.
        if (textureView != null) {
            imageProvider.release();
            textureView.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    if (surfaceRenderer != null) {
                        surfaceRenderer.release();
                    }
                }
            });
        }
    }

    @Override
    public void notifySurfaceCreated() {
        if (surfaceRenderer != null && mGL != null && mEglConfig != null) {
            surfaceRenderer.onSurfaceCreated((GL10) mGL, mEglConfig);
        }
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        if (surfaceRenderer != null && mGL != null && mEglConfig != null) {
            surfaceRenderer.onGlFrame((GL10) mGL, width, height, viewWidth, viewHeight);
        }
        // Draws right after a size change instead of waiting for a render request.
        drawFrame();
    }

    @Override
    public void drawFrame() {
        if (surfaceRenderer != null && mGL != null && mEglConfig != null) {
            surfaceRenderer.onDrawFrame((GL10) mGL);
            // glFinish blocks until GL has completed the frame, so the output is done when this
            // returns.
            GLES20.glFinish();
        }
    }

    @Override
    public void releaseRenderer() {
        if (surfaceRenderer != null) {
            surfaceRenderer.release();
        }
    }
}
