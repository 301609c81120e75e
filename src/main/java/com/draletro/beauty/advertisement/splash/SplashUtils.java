/*
 * Static helpers for splash ads. They store and read the time of the last ad request in the
 * key-value store, test strings and file paths, and centre-crop a bitmap to a ratio.
 */
package com.draletro.beauty.advertisement.splash;

import android.graphics.Bitmap;

import com.draletro.beauty.storage.KeyValueStore;

import java.io.File;

public class SplashUtils {

    private static final String SPLASH_REQUEST_TIME_KEY = "key_splash_request_time";

    /**
     * 保存获取广告的时间点
     */
    static void saveSplashRequestTime() {
        KeyValueStore.getInstance().writeLong(SPLASH_REQUEST_TIME_KEY, System.currentTimeMillis());
    }

    /**
     * 读取之前保存的获取广告的时间点
     */
    static long loadSplashRequestTime() {
        return KeyValueStore.getInstance().readLong(SPLASH_REQUEST_TIME_KEY);
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.isEmpty();
    }

    /**
     * srcRatio is height over width, and dstRatio is wRatio over hRatio. The crop keeps the
     * centre. Example: a 1000x2000 source with ratio 1:1 gives srcRatio 2 and dstRatio 1, so the
     * height branch starts at y=(2000-1000)/2=500 and keeps 1000x1000.
     */
    public static Bitmap cropBitmapToRatio(Bitmap source, float wRatio, float hRatio) {
        // 原图和目标图宽高比
        float srcRatio = source.getHeight() / (float)source.getWidth();
        float dstRatio = wRatio / hRatio;

        // Exact float equality; when it holds, the same Bitmap instance is returned.
        if (srcRatio == dstRatio) return source;

        if (srcRatio > dstRatio) {
            // 裁剪高度（从上下各裁剪(1-dstRatio/srcRatio)/2）
            return Bitmap.createBitmap(source, 0, (int)((source.getHeight() - (dstRatio * source.getWidth())) / 2),
                    source.getWidth(), (int)(source.getWidth() * dstRatio));
        } else {
            // 裁剪宽度（从左右各裁剪(1-srcRatio/dstRatio)/2）
            return Bitmap.createBitmap(source, (int)((source.getWidth() - (source.getHeight() / dstRatio)) / 2), 0,
                    (int)(source.getHeight() / dstRatio), source.getHeight());
        }
    }
}
