// Stand-in for the vendor CV SDK's BeautyEngine, a native beauty engine that can't be had here.
// Both calls leave the bitmap as it is and answer a non-zero code (engine not available), so the
// callers log it and go on with the unbeautified picture.
package com.bytedance.cv;

import android.graphics.Bitmap;

public final class BeautyEngine {
    private static final int ERROR_NOT_AVAILABLE = -1;

    private BeautyEngine() {
    }

    public static int beautifyBitmap(Bitmap bitmap, float[] landmarks, int faceCount, int pointCount, int arg5,
            int arg6) {
        return ERROR_NOT_AVAILABLE;
    }

    public static int native_beauty(long bitmapPtr, int width, int height, float[] landmarks, int faceCount,
            int pointCount, int arg7, int arg8) {
        return ERROR_NOT_AVAILABLE;
    }
}
