// Stand-in for the camera engine's native JPEG decoder (libjpeg-turbo through JNI), which is not
// here. It decodes with the framework's BitmapFactory.
package com.lm.camerabase.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.lm.camerabase.common.BitmapInfo;

import java.nio.ByteBuffer;

/**
 * JPEG decoding for captured pictures and imported photos.
 */
public class TJpegUtils {

    public static Bitmap decode(byte[] jpeg) {
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    /** The decoded picture, or null when the data is not a picture. */
    public static BitmapInfo decodeJpeg(byte[] jpeg) {
        Bitmap bitmap = decode(jpeg);
        return bitmap == null ? null : new BitmapInfo(bitmap);
    }

    /** Decodes, rotates and scales to width x height, and writes the pixels into dst. */
    public static void decodeToAbgr(byte[] jpeg, byte[] dst, int rotation, int width, int height) {
        Bitmap bitmap = decode(jpeg);
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        Bitmap.createScaledBitmap(rotated, width, height, true).copyPixelsToBuffer(ByteBuffer.wrap(dst));
    }
}
