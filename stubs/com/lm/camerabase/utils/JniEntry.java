// Stand-in for the camera engine's native pixel-memory library (JNI), which is not here. Native
// pixel pointers are only made by that library, so none exists here and the pointer routines do
// nothing; the plane copy is done in Java.
package com.lm.camerabase.utils;

import java.nio.ByteBuffer;

/**
 * Native pixel buffers of captured frames and the Camera2 YUV-to-NV21 copy.
 */
public class JniEntry {

    public static void free(long nativePtr) {
    }

    /** Uploads native pixels into a new texture; -1 when there is none. */
    public static int loadTexture(long nativePtr, int width, int height, boolean recycle) {
        return -1;
    }

    /** Packs a Y plane and an interleaved VU plane into one NV21 frame. */
    public static void genNV21(byte[] nv21, int width, int height, ByteBuffer y, int yLen, ByteBuffer vu, int vuLen) {
        y.get(nv21, 0, Math.min(yLen, width * height));
        vu.get(nv21, width * height, Math.min(vuLen, width * height / 2));
    }

    /** The same for planes whose rows are rowStride bytes apart. */
    public static void genNV21WithStride(byte[] nv21, int width, int height, ByteBuffer y, int yLen,
                                         ByteBuffer vu, int vuLen, int rowStride) {
        for (int row = 0; row < height; row++) {
            y.position(row * rowStride);
            y.get(nv21, row * width, width);
        }
        int vuRows = height / 2;
        for (int row = 0; row < vuRows; row++) {
            vu.position(row * rowStride);
            vu.get(nv21, width * height + row * width, Math.min(width, vuLen - row * rowStride));
        }
    }
}
