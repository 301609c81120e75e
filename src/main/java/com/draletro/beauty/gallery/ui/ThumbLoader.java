package com.draletro.beauty.gallery.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.LruCache;
import android.widget.ImageView;

import com.draletro.beauty.gallery.data.MediaData;
import com.lemon.faceu.common.util.BitmapUtils;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decodes small thumbnails of album pictures and videos off the main thread and sets them on
 * their image views, keeping the recent ones in memory.
 */
class ThumbLoader {

    private static final String TAG = "ThumbLoader";

    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private static final ExecutorService DECODER = Executors.newFixedThreadPool(2);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Shows the item's thumbnail, at least size pixels on its shorter side, in view; a view reused
     * for another item before the decode ends is left alone.
     */
    static void load(final ImageView view, final MediaData.MediaItem item, final int size) {
        final String path = item.getPath();
        view.setTag(path);
        Bitmap cached = CACHE.get(path);
        view.setImageBitmap(cached);
        if (cached != null) {
            return;
        }
        DECODER.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap;
                try {
                    bitmap = item.isVideo()
                            ? ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND)
                            : decode(path, size);
                } catch (RuntimeException e) {
                    Logger.w(TAG, "can't decode %s: %s", path, e.getMessage());
                    return;
                }
                if (bitmap == null) {
                    return;
                }
                CACHE.put(path, bitmap);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (path.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    static Bitmap decode(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (size > 0 && Math.min(options.outWidth, options.outHeight) / (sample * 2) >= size) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        // a photo stored sideways is turned as its EXIF data asks, as the camera's album button does
        return BitmapUtils.rotate(BitmapFactory.decodeFile(path, options), StringUtils.getImageRotation(path));
    }
}
