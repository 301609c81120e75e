/*
 * Implements EglCore on the javax.microedition EGL10 API. The constructor sets up one display, one
 * config and one OpenGL ES 2 context, and every surface method works against those three. Surfaces
 * are EGL10 pbuffers returned as plain Objects, so callers must hand back only surfaces made by
 * this same core. release tears down the context and display, so it comes last.
 */
package com.lm.camerabase.egl;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * EglCore on the older EGL10 binding, for devices below API 17.
 */
public class Egl10Core extends EglCore {

    /**
     * EGL10 has no constant for the context client-version attribute, so it is declared here.
     */
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    private static final int EGL_OPENGL_ES2_BIT = 4;

    private final EGL10 egl = (EGL10) EGLContext.getEGL();
    private EGLDisplay display;
    private EGLContext context;
    private EGLConfig config;

    /**
     * @param flags not used by this binding; kept for the callers' signature
     */
    public Egl10Core(EGLContext sharedContext, int flags) {
        display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        // The version out-array is thrown away; only the side effect of initialising the display
        // matters.
        egl.eglInitialize(display, new int[2]);
        // 8 bits per RGBA channel, ES 2 renderable, and pbuffer only, since this core only ever
        // makes offscreen surfaces.
        int[] attributes = {
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
                EGL10.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        // Asks for at most one matching config and takes it as the one all surfaces and the
        // context share.
        egl.eglChooseConfig(display, attributes, configs, 1, new int[1]);
        config = configs[0];
        int[] contextAttributes = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
        // Passing sharedContext lets textures made on another thread's context be used here.
        context = egl.eglCreateContext(display, config,
                sharedContext != null ? sharedContext : EGL10.EGL_NO_CONTEXT, contextAttributes);
    }

    @Override
    public Object createOffscreenSurface(int width, int height) {
        int[] attributes = {EGL10.EGL_WIDTH, width, EGL10.EGL_HEIGHT, height, EGL10.EGL_NONE};
        return egl.eglCreatePbufferSurface(display, config, attributes);
    }

    @Override
    public void makeCurrent(Object surface) {
        // The same pbuffer serves as both draw and read surface.
        egl.eglMakeCurrent(display, (EGLSurface) surface, (EGLSurface) surface, context);
    }

    @Override
    public void releaseSurface(Object surface) {
        egl.eglDestroySurface(display, (EGLSurface) surface);
    }

    @Override
    public void release() {
        // Unbinds first so the context is not current on this thread when it is destroyed.
        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroyContext(display, context);
        egl.eglTerminate(display);
    }
}
