// Stand-in for the camera engine's native YUV/RGBA conversion library (libyuv through JNI), which
// is not here. The routines that only move bytes are done in Java; the scaling, rotating and
// pointer-based ones leave their destination as it is.
package com.lm.camerabase.utils;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * NV21 and RGBA pixel routines of the camera pipeline.
 */
public class JniYuvEntry {

    /** Copies the w x h NV21 region at (x, y) of a srcW x srcH frame into dst. */
    public static void clipNv21(byte[] src, int srcW, int srcH, byte[] dst, int x, int y, int w, int h) {
        for (int row = 0; row < h; row++) {
            System.arraycopy(src, (y + row) * srcW + x, dst, row * w, w);
        }
        int srcVu = srcW * srcH;
        int dstVu = w * h;
        for (int row = 0; row < h / 2; row++) {
            System.arraycopy(src, srcVu + (y / 2 + row) * srcW + x, dst, dstVu + row * w, w);
        }
    }

    /** Copies the centred dstW x dstH region of a srcW x srcH NV21 frame into dst. */
    public static void cropNv21(byte[] src, int srcW, int srcH, byte[] dst, int dstW, int dstH) {
        clipNv21(src, srcW, srcH, dst, ((srcW - dstW) / 2) & ~1, ((srcH - dstH) / 2) & ~1, dstW, dstH);
    }

    /** Reverses the row order of an RGBA image in place; the height is given negated. */
    public static void invertRgba(byte[] rgba, int width, int negHeight) {
        int height = Math.abs(negHeight);
        int stride = width * 4;
        byte[] row = new byte[stride];
        for (int top = 0, bottom = height - 1; top < bottom; top++, bottom--) {
            System.arraycopy(rgba, top * stride, row, 0, stride);
            System.arraycopy(rgba, bottom * stride, rgba, top * stride, stride);
            System.arraycopy(row, 0, rgba, bottom * stride, stride);
        }
    }

    public static void copyToBitmap(long nativePtr, Bitmap bitmap, int width, int height) {
    }

    public static void memcpy(long nativePtr, ByteBuffer src) {
    }

    public static void nv21ToArgb(byte[] nv21, int width, int height, byte[] argb) {
    }

    public static void nv21RotateAndScaleToAbgr(byte[] nv21, int width, int height, int rotation, boolean mirror,
                                                byte[] dst, int dstWidth, int dstHeight) {
    }

    public static void rgbaRotateAndScale(byte[] rgba, int width, int height, int rotation, boolean mirror,
                                          byte[] dst, int dstWidth, int dstHeight) {
    }

    public static void rgbaClipScaleRotateEx(long nativePtr, int width, int height, int left, int top,
                                             byte[] dst, int dstWidth, int dstHeight, int rotation, boolean mirror) {
    }
}
