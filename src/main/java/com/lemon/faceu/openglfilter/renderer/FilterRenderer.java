package com.lemon.faceu.openglfilter.renderer;

import android.annotation.TargetApi;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.view.Surface;

import com.lemon.faceu.openglfilter.audio.EglUtils;
import com.lemon.faceu.openglfilter.gpuimage.base.GPUImageFilter;
import com.lemon.faceu.sdk.utils.Logger;

import java.nio.FloatBuffer;
import java.util.concurrent.Semaphore;

/**
 * Draws the recorded frames into a video encoder's input surface: on the GL thread that renders
 * the camera, each frame texture goes through the filter (a plain copy without one) into the
 * EGL surface EglUtils wrapped for the encoder, stamped with the frame time. Frames are drawn only
 * while recording is enabled and the output surface is set.
 */
@TargetApi(18)
public class FilterRenderer {

    static final String TAG = "FilterRenderer";

    private final GPUImageFilter copyFilter = new GPUImageFilter();
    private volatile GPUImageFilter filter;
    private volatile boolean enabled = false;
    private volatile Surface outputSurface;
    private int width;
    private int height;

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setOutputSurface(Surface surface) {
        this.outputSurface = surface;
    }

    /**
     * Draws the texture into the encoder surface and returns a released semaphore: the texture is
     * free again once this returns. Returns null when the frame is not recorded.
     */
    public Semaphore drawFrame(int textureId, long timestampNs, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        if (!enabled || outputSurface == null) {
            return null;
        }
        EGLSurface target = EglUtils.getWindowSurface(outputSurface);
        if (target == EGL14.EGL_NO_SURFACE) {
            return null;
        }
        EGLDisplay display = EGL14.eglGetCurrentDisplay();
        EGLContext context = EGL14.eglGetCurrentContext();
        EGLSurface drawSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        EGLSurface readSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
        if (!EGL14.eglMakeCurrent(display, target, target, context)) {
            Logger.e(TAG, "eglMakeCurrent on encoder surface failed, error 0x%x", EGL14.eglGetError());
            return null;
        }
        int[] viewport = new int[4];
        int[] binding = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, binding, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, width, height);

        GPUImageFilter current = filter;
        if (current == null || !current.isEnabled()) {
            current = copyFilter;
        }
        current.onOutputSizeChanged(width, height);
        current.onDraw(textureId, cubeBuffer, textureBuffer);

        EGLExt.eglPresentationTimeANDROID(display, target, timestampNs);
        EGL14.eglSwapBuffers(display, target);

        EGL14.eglMakeCurrent(display, drawSurface, readSurface, context);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, binding[0]);
        GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
        return new Semaphore(1);
    }
}
