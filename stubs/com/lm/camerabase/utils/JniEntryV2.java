// Stand-in for the camera engine's native pixel-buffer-object readback (JNI), which is not here.
// The calls go to the framework's GLES30 binding and Bitmap, which do the same work on a device.
package com.lm.camerabase.utils;

import android.graphics.Bitmap;
import android.opengl.GLES30;

import java.nio.ByteBuffer;

/**
 * Reads pixels into the bound pixel-pack buffer and copies mapped PBO memory into bitmaps.
 */
public class JniEntryV2 {

    public static void glReadPixels(int x, int y, int width, int height, int format, int type) {
        GLES30.glReadPixels(x, y, width, height, format, type, 0);
    }

    public static void copyPixelsFromPBOByteBuffer(Bitmap bitmap, ByteBuffer buffer, int size) {
        buffer.position(0);
        buffer.limit(size);
        bitmap.copyPixelsFromBuffer(buffer);
    }
}
