package com.lemon.faceu.openglfilter.audio;

import android.annotation.TargetApi;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.view.Surface;

import com.lemon.faceu.sdk.utils.Logger;

/**
 * Turns a video encoder's input Surface into the EGL window surface the recording is drawn into.
 * One recording runs at a time, so one encoder surface is wrapped at a time; the page that
 * recorded it releases it when its recorder stops.
 */
@TargetApi(18)
public class EglUtils {

    static final String TAG = "EglUtils";

    /** EGL_RECORDABLE_ANDROID: the config can feed a MediaCodec input surface. */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    /**
     * The pages that record through a wrapped encoder surface.
     */
    public enum EglSurface {
        GIF,
        VIDEO_MAIN_PAGE
    }

    private static EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private static EGLSurface windowSurface = EGL14.EGL_NO_SURFACE;
    private static Surface wrappedSurface;
    private static EglSurface wrappingPage;

    /**
     * Creates the EGL window surface for the page's encoder input surface, replacing the one
     * wrapped before. Returns EGL_NO_SURFACE when EGL can't make it.
     */
    public static synchronized EGLSurface wrapSurface(Surface surface, EglSurface page) {
        releaseWindowSurface();
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        if (display == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(display, version, 0, version, 1)) {
            Logger.e(TAG, "wrapSurface: no EGL display");
            return EGL14.EGL_NO_SURFACE;
        }
        int[] attribs = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        if (!EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            Logger.e(TAG, "wrapSurface: no recordable EGL config");
            return EGL14.EGL_NO_SURFACE;
        }
        EGLSurface created = EGL14.eglCreateWindowSurface(display, configs[0], surface,
                new int[]{EGL14.EGL_NONE}, 0);
        if (created == null || created == EGL14.EGL_NO_SURFACE) {
            Logger.e(TAG, "wrapSurface: eglCreateWindowSurface failed, error 0x%x", EGL14.eglGetError());
            return EGL14.EGL_NO_SURFACE;
        }
        windowSurface = created;
        wrappedSurface = surface;
        wrappingPage = page;
        Logger.i(TAG, "wrapped encoder surface %s", surface);
        return windowSurface;
    }

    /**
     * The EGL window surface wrapped for the given encoder surface, or EGL_NO_SURFACE when it is
     * not the one wrapped now.
     */
    public static synchronized EGLSurface getWindowSurface(Surface surface) {
        return surface != null && surface == wrappedSurface ? windowSurface : EGL14.EGL_NO_SURFACE;
    }

    /**
     * Destroys the surface the given page wrapped for its recording; a surface another page has
     * wrapped since is kept.
     */
    public static synchronized void releaseSurface(EglSurface page) {
        Logger.i(TAG, "releaseSurface for page %s", page);
        if (page == wrappingPage) {
            releaseWindowSurface();
        }
    }

    private static void releaseWindowSurface() {
        if (windowSurface != null && windowSurface != EGL14.EGL_NO_SURFACE) {
            EGL14.eglDestroySurface(display, windowSurface);
        }
        windowSurface = EGL14.EGL_NO_SURFACE;
        wrappedSurface = null;
    }
}
