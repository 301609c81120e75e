/*
 * Reads frame textures back to memory on the calling GL thread. startRecording sizes the pixel
 * buffer. Each frameAvailable draws the texture through the filter into a private framebuffer made
 * on first use, reads it with readPixels, and restores the caller's framebuffer and viewport.
 * Subclasses override readPixels to change how pixels are fetched, and call deliver to hand them
 * over. stopRecording frees the framebuffer, its texture and the filter, and drops the callback.
 */
package com.lemon.faceu.openglfilter.grab;

import android.opengl.EGLContext;
import android.opengl.GLES20;

import com.lemon.faceu.openglfilter.gpuimage.base.GPUImageFilter;
import com.lemon.faceu.openglfilter.gpuimage.util.TextureRotationUtil;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.camerabase.common.FrameData;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.concurrent.Semaphore;

/**
 * Reads each frame back at once with glReadPixels, in the GL context that draws it: the texture
 * is drawn through the filter into an offscreen framebuffer of the recording size, and the pixels
 * go to the callback before frameAvailable returns.
 */
public class SyncEGLImageReader implements IImageReader {

    static final String TAG = "SyncEGLImageReader";

    /**
     * Full-screen quad in clip space, in the same vertex order as TEXTURE_NO_ROTATION, so each
     * corner samples the matching texture corner.
     */
    static final float[] CUBE = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    protected final GPUImageFilter filter;
    protected ImageReaderCallback callback;
    protected int width;
    protected int height;
    protected ByteBuffer pixels;
    private final FloatBuffer cubeBuffer = floatBuffer(CUBE);
    private final FloatBuffer textureBuffer = floatBuffer(TextureRotationUtil.TEXTURE_NO_ROTATION);
    /**
     * Used when the caller asks for flipVertical; built once from getRotation for NORMAL with only
     * the vertical flip set.
     */
    private final FloatBuffer flippedTextureBuffer =
            floatBuffer(TextureRotationUtil.getRotation(FrameData.NORMAL, false, true));
    /**
     * Zero means not yet created: drawToFrameBuffer creates both on the first frame, and
     * stopRecording resets them to zero.
     */
    private final int[] frameBuffer = new int[1];
    private final int[] texture = new int[1];

    public SyncEGLImageReader() {
        this(new GPUImageFilter());
    }

    protected SyncEGLImageReader(GPUImageFilter filter) {
        this.filter = filter;
    }

    @Override
    public void startRecording(EGLContext context, int width, int height) {
        Logger.i(TAG, "startRecording %d x %d", width, height);
        this.width = width;
        this.height = height;
        // Four bytes per RGBA pixel, so 720 x 1280 takes 3,686,400 bytes. frameAvailable needs
        // this call first, as pixels stays null until then.
        pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
    }

    @Override
    public void setImageReaderCallback(ImageReaderCallback callback) {
        this.callback = callback;
    }

    @Override
    public Semaphore frameAvailable(int textureId, long timestampNs, boolean flipVertical) {
        // the camera pipeline's framebuffer and viewport are put back afterwards
        int[] binding = new int[1];
        int[] viewport = new int[4];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, binding, 0);
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);
        // Drawing binds the private framebuffer, so the following readPixels reads the filtered
        // frame rather than the caller's target.
        drawToFrameBuffer(textureId, flipVertical);
        readPixels(timestampNs);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, binding[0]);
        GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
        // A fresh semaphore with one permit: the pixels are already copied, so acquiring it does
        // not wait.
        return new Semaphore(1);
    }

    /**
     * Reads the bound framebuffer into pixels and hands them over.
     */
    protected void readPixels(long timestampNs) {
        pixels.position(0);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        deliver(timestampNs, pixels);
    }

    protected void deliver(long timestampNs, ByteBuffer data) {
        if (callback != null) {
            // Rows are tightly packed, so the stride equals width.
            callback.onReadData(timestampNs, data, width, height, width, FrameData.NORMAL);
        }
    }

    private void drawToFrameBuffer(int textureId, boolean flipVertical) {
        // The texture takes the size current at the first frame and keeps it until stopRecording
        // deletes it; the filter is told that size only here.
        if (frameBuffer[0] == 0) {
            GLES20.glGenTextures(1, texture, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glGenFramebuffers(1, frameBuffer, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, texture[0], 0);
            filter.onOutputSizeChanged(width, height);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glViewport(0, 0, width, height);
        filter.onDraw(textureId, cubeBuffer, flipVertical ? flippedTextureBuffer : textureBuffer);
    }

    @Override
    public void stopRecording() {
        Logger.i(TAG, "stopRecording");
        // Resetting the ids to zero lets the next recording build a framebuffer of its own size.
        if (frameBuffer[0] != 0) {
            GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
            GLES20.glDeleteTextures(1, texture, 0);
            frameBuffer[0] = 0;
            texture[0] = 0;
        }
        filter.destroy();
        callback = null;
    }

    private static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        // The position goes back to zero so GL reads from the first value.
        buffer.put(values).position(0);
        return buffer;
    }
}
