package com.lm.fucamera.display;

import android.graphics.Bitmap;

/**
 * A taken picture as the capture listener gets it: the CPU pixels when the request asked for them,
 * the bitmap when it was read back, the number of faces, and the size of the picture in the GL
 * pipeline. The bitmap can also be read later through the capture stage.
 */
public class CaptureResult2 implements Frame {

    /**
     * The capture stage the picture is held in.
     */
    public interface CaptureCallback {
        int getWidth();

        int getHeight();

        /**
         * Reads the picture from its framebuffer; blocks until the GL thread has done it.
         */
        Bitmap readCaptureBitmap();
    }

    private final CaptureCallback callback;
    private FrameBuffer frameBuffer;
    private Bitmap bitmap;
    private int faceCount;

    public CaptureResult2(CaptureCallback callback) {
        this.callback = callback;
    }

    public void setFrameBuffer(FrameBuffer frameBuffer) {
        this.frameBuffer = frameBuffer;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setFaceCount(int faceCount) {
        this.faceCount = faceCount;
    }

    @Override
    public int getPixelFormat() {
        return frameBuffer != null ? frameBuffer.format : FrameBuffer.FORMAT_RGB;
    }

    /**
     * The bitmap read back with the capture, or read now from the capture stage.
     */
    @Override
    public Bitmap getBitmap() {
        if (bitmap == null) {
            bitmap = callback.readCaptureBitmap();
        }
        return bitmap;
    }

    @Override
    public FrameBuffer getFrameBuffer() {
        return frameBuffer;
    }

    @Override
    public int getWidth() {
        return callback.getWidth();
    }

    @Override
    public int getHeight() {
        return callback.getHeight();
    }

    @Override
    public int getRotation() {
        return frameBuffer != null ? frameBuffer.rotation : 0;
    }
}
