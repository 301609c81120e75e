/*
 * Implements EglCore on android.opengl.EGL14. The constructor picks an RGBA8888, ES 2,
 * pbuffer-capable config and creates an ES 2 context on the default display, optionally sharing
 * objects with another context. The surface methods create, bind and destroy pbuffers with that
 * config and context. release unbinds, destroys the context and terminates the display, and must
 * follow releasing every surface.
 */
package com.lm.camerabase.egl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

/**
 * EglCore on EGL14: an OpenGL ES 2 context, sharing with sharedContext when one is given.
 */
public class Egl14Core extends EglCore {

    private EGLDisplay display;
    /**
     * Starts as EGL_NO_CONTEXT and returns to it after release.
     */
    private EGLContext context = EGL14.EGL_NO_CONTEXT;
    private EGLConfig config;

    /**
     * @param flags not used by this binding; kept for the callers' signature
     */
    public Egl14Core(EGLContext sharedContext, int flags) {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // The display's major version lands in version[0] and the minor in version[1].
        EGL14.eglInitialize(display, version, 0, version, 1);
        // Only pbuffer surfaces are requested, since this core only makes offscreen surfaces for
        // its context.
        int[] attributes = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // At most one config is returned; it is used for the context and for every later pbuffer.
        EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0);
        config = configs[0];
        int[] contextAttributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        // sharedContext, when given, lets the new context use textures and buffers created on
        // another context.
        context = EGL14.eglCreateContext(display, config,
                sharedContext != null ? sharedContext : EGL14.EGL_NO_CONTEXT, contextAttributes, 0);
    }

    @Override
    public Object createOffscreenSurface(int width, int height) {
        int[] attributes = {EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE};
        // The pbuffer is width x height pixels and uses the config chosen in the constructor.
        return EGL14.eglCreatePbufferSurface(display, config, attributes, 0);
    }

    @Override
    public void makeCurrent(Object surface) {
        EGL14.eglMakeCurrent(display, (EGLSurface) surface, (EGLSurface) surface, context);
    }

    @Override
    public void releaseSurface(Object surface) {
        EGL14.eglDestroySurface(display, (EGLSurface) surface);
    }

    @Override
    public void release() {
        // The context must not be current when destroyed, so the thread is unbound first.
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroyContext(display, context);
        EGL14.eglTerminate(display);
        context = EGL14.EGL_NO_CONTEXT;
    }
}
