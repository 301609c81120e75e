// Stand-in for the camera engine's native GL texture helper (a JNI library that is not here).
// The calls go to the framework's GLES20/EGL14 bindings, which do the same work on a device.
package com.lm.camerabase.utils;

import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;

/**
 * Texture, program and framebuffer helpers for the camera's GL thread.
 */
public class BitmapTextures {

    /** Handle of the EGL context current on this thread, 0 when there is none. */
    public static long getContextHandle() {
        EGLContext context = EGL14.eglGetCurrentContext();
        return context == null ? 0 : context.getNativeHandle();
    }

    /** A new, unbound texture name (a SurfaceTexture may attach to it). */
    public static int genTextureId() {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        return ids[0];
    }

    public static void bindTexture(int target, int textureId) {
        GLES20.glBindTexture(target, textureId);
    }

    public static void deleteTexture(int textureId) {
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
    }

    /** Gives the texture an RGBA store of width x height and attaches it to the framebuffer. */
    public static void bindTextureToFrameBuffer(int frameBufferId, int textureId, int width, int height) {
        bindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        setParameters(GLES20.GL_TEXTURE_2D);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, textureId, 0);
        bindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /** Links a program from the two shader sources; -1 when compiling or linking fails. */
    public static int loadProgram(String vertexSource, String fragmentSource) {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (vertex == 0 || fragment == 0) {
            return -1;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        if (status[0] == 0) {
            GLES20.glDeleteProgram(program);
            return -1;
        }
        return program;
    }

    public static int loadTexture(Bitmap bitmap, int textureId) {
        return loadTexture(bitmap, textureId, false);
    }

    /** Uploads the bitmap into textureId, or into a new texture when it is -1; may recycle it. */
    public static int loadTexture(Bitmap bitmap, int textureId, boolean recycle) {
        if (bitmap == null || bitmap.isRecycled()) {
            return textureId;
        }
        if (textureId == -1) {
            textureId = newTexture();
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        } else {
            bindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
        }
        if (recycle) {
            bitmap.recycle();
        }
        return textureId;
    }

    /** Uploads RGBA pixels of width x height into textureId, or into a new texture when it is -1. */
    public static int loadTexture(ByteBuffer pixels, int width, int height, int textureId) {
        return loadPlane(pixels, width, height, textureId, GLES20.GL_RGBA);
    }

    public static int loadLuminanceTexture(ByteBuffer data, int width, int height, int textureId) {
        return loadPlane(data, width, height, textureId, GLES20.GL_LUMINANCE);
    }

    public static int loadLuminanceAlphaTexture(ByteBuffer data, int width, int height, int textureId) {
        return loadPlane(data, width, height, textureId, GLES20.GL_LUMINANCE_ALPHA);
    }

    public static double distance(float x1, float y1, float x2, float y2) {
        return Math.hypot(x2 - x1, y2 - y1);
    }

    /** Pixel-buffer readback needs OpenGL ES 3. */
    public static boolean isPboSupported() {
        String version = GLES20.glGetString(GLES20.GL_VERSION);
        return version != null && version.startsWith("OpenGL ES 3");
    }

    private static int loadPlane(ByteBuffer data, int width, int height, int textureId, int format) {
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        if (textureId == -1) {
            textureId = newTexture();
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, width, height, 0, format,
                    GLES20.GL_UNSIGNED_BYTE, data);
        } else {
            bindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, width, height, format,
                    GLES20.GL_UNSIGNED_BYTE, data);
        }
        return textureId;
    }

    private static int newTexture() {
        int textureId = genTextureId();
        bindTexture(GLES20.GL_TEXTURE_2D, textureId);
        setParameters(GLES20.GL_TEXTURE_2D);
        return textureId;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    private static void setParameters(int target) {
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }
}
