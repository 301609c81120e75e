// Stand-in for the vendor CV SDK's native face-beautify routine (JNI), which is not here. It
// reports failure, so callers keep the picture as it was.
package com.bytedance.cv;

import android.graphics.Bitmap;

/**
 * Beautifies the faces of a picture in place, given their 106-point landmarks.
 */
public class BeautyEngine {

    /** Result of every call: the native engine is not available. */
    public static final int NOT_AVAILABLE = -1;

    public static int beautifyBitmap(Bitmap bitmap, float[] landmarks, int faceCount, int pointCount,
                                     int mode, int level) {
        return NOT_AVAILABLE;
    }

    public static int native_beauty(long pixels, int width, int height, float[] landmarks, int faceCount,
                                    int pointCount, int mode, int level) {
        return NOT_AVAILABLE;
    }
}
