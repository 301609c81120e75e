package com.lemon.faceu.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;

import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Loading, scaling, rotating, compressing and saving bitmaps.
 */
public class BitmapUtils {

    private static final String TAG = "BitmapUtils";

    static final int SAVE_QUALITY = 95;
    static final int QUALITY_STEP = 10;

    /**
     * The picture at path, or null when it cannot be decoded.
     */
    public static Bitmap loadBitmap(String path) {
        return path == null ? null : BitmapFactory.decodeFile(path);
    }

    /**
     * Writes bitmap to file in format (made with its folder if missing); false when bitmap is null
     * or the file cannot be written, in which case no partial file is left.
     */
    public static boolean saveBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
        if (bitmap == null || file == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            boolean ok = bitmap.compress(format, SAVE_QUALITY, out);
            out.close();
            out = null;
            if (!ok) {
                file.delete();
            }
            return ok;
        } catch (IOException e) {
            Logger.e(TAG, "save bitmap to " + file + " failed", e);
            StringUtils.closeQuietly(out);
            file.delete();
            return false;
        }
    }

    /**
     * bitmap scaled to width x height, smoothed when filter is set; a new bitmap, bitmap itself
     * left as it is.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, boolean filter, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, filter);
    }

    /**
     * bitmap scaled to width x height; bitmap itself when it already has that size.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * A copy of picture with mark drawn at its bottom edge, a quarter of the picture's width wide:
     * at the left for corner 0, else at the right.
     */
    public static Bitmap addWatermark(Bitmap picture, Bitmap mark, int corner) {
        Bitmap result = picture.copy(Bitmap.Config.ARGB_8888, true);
        int markWidth = Math.max(1, result.getWidth() / 4);
        int markHeight = Math.max(1, mark.getHeight() * markWidth / Math.max(1, mark.getWidth()));
        int margin = result.getWidth() / 40;
        int left = corner == 0 ? margin : result.getWidth() - markWidth - margin;
        int top = result.getHeight() - markHeight - margin;
        new android.graphics.Canvas(result).drawBitmap(mark, null,
                new android.graphics.Rect(left, top, left + markWidth, top + markHeight), null);
        return result;
    }

    /**
     * bitmap rotated clockwise by degrees; bitmap itself for a multiple of 360.
     */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * bitmap compressed in format at the highest quality whose result fits in maxBytes, lowering
     * the quality step by step; at minQuality the result is returned whatever its size.
     */
    public static byte[] compressToBytes(Bitmap bitmap, Bitmap.CompressFormat format, int maxBytes, int minQuality) {
        int quality = 100;
        while (true) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(format, quality, out);
            if (out.size() <= maxBytes || quality <= minQuality) {
                return out.toByteArray();
            }
            quality = Math.max(minQuality, quality - QUALITY_STEP);
        }
    }

    /**
     * The size the picture at path takes when scaled to fit in maxWidth x maxHeight, keeping its
     * proportions (x the width, y the height); (0, 0) when it cannot be read.
     */
    public static PointF getScaledSize(int maxWidth, int maxHeight, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return new PointF(0, 0);
        }
        float scale = Math.min(maxWidth / (float) options.outWidth, maxHeight / (float) options.outHeight);
        return new PointF(options.outWidth * scale, options.outHeight * scale);
    }
}
