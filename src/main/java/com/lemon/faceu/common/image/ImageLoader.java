package com.lemon.faceu.common.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.lemon.faceu.common.download.DownloadCallback;
import com.lemon.faceu.common.http.HttpClientHolder;
import com.lemon.faceu.common.util.FileUtils;
import com.lemon.faceu.sdk.image.ImageLoadService;
import com.lemon.faceu.sdk.task.TaskExecutor;
import com.lemon.faceu.sdk.task.pool.ThreadPriority;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's image loader: a picture from the web is downloaded once into the cache folder (named
 * by the url's cache key) through the app's downloader, and decoded from there; a picture on the
 * device is decoded where it is.
 */
public class ImageLoader implements ImageLoadService {

    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    /**
     * Loaded images by url and wanted size, so a list can show an image again at once.
     */
    private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    /**
     * Loads started with load and not yet delivered or cancelled.
     */
    private final List<PendingLoad> pendingLoads = new ArrayList<>();

    private static class PendingLoad {
        final String url;
        final BitmapLoader.LoadCallback callback;

        PendingLoad(String url, BitmapLoader.LoadCallback callback) {
            this.url = url;
            this.callback = callback;
        }
    }

    /**
     * Loads url (see loadImage) for callback, which gets the image unless the load is cancelled
     * first; an image already loaded at the size of options comes from memory.
     */
    public void load(final String url, ImageConfig.Options options, String cacheDir, final BitmapLoader.LoadCallback callback) {
        final String key = memoryKey(url, options);
        final PendingLoad pending = new PendingLoad(url, callback);
        synchronized (pendingLoads) {
            pendingLoads.add(pending);
        }
        loadImage(url, cacheDir, new OnImageLoadListener() {
            @Override
            public void onImageLoaded(String loadedUrl, Bitmap bitmap) {
                if (bitmap != null && key != null) {
                    memoryCache.put(key, bitmap);
                }
                synchronized (pendingLoads) {
                    if (!pendingLoads.remove(pending)) {
                        return;
                    }
                }
                callback.onLoaded(url, bitmap);
            }
        });
    }

    /**
     * The image of url already loaded at the size of options; null when there is none in memory.
     */
    public Bitmap getCachedBitmap(String url, ImageConfig.Options options) {
        String key = memoryKey(url, options);
        return key == null ? null : memoryCache.get(key);
    }

    /**
     * callback no longer gets the image of url it asked for.
     */
    public void cancel(String url, String cacheDir, BitmapLoader.LoadCallback callback) {
        synchronized (pendingLoads) {
            for (int i = pendingLoads.size() - 1; i >= 0; i--) {
                PendingLoad pending = pendingLoads.get(i);
                if (pending.callback == callback && (pending.url == null ? url == null : pending.url.equals(url))) {
                    pendingLoads.remove(i);
                }
            }
        }
    }

    /**
     * No load started so far delivers its image.
     */
    public void cancelAll() {
        synchronized (pendingLoads) {
            pendingLoads.clear();
        }
    }

    private static String memoryKey(String url, ImageConfig.Options options) {
        if (url == null) {
            return null;
        }
        return options == null ? url : url + "@" + options.width + "x" + options.height;
    }

    @Override
    public void loadImage(final String url, String cacheDir, final OnImageLoadListener listener) {
        if (url == null) {
            deliverFile(url, null, listener);
            return;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            deliverFile(url, url, listener);
            return;
        }
        final File cached = new File(cacheDir, FileUtils.toCacheKey(url));
        if (cached.isFile()) {
            deliverFile(url, cached.getAbsolutePath(), listener);
            return;
        }
        HttpClientHolder.getInstance().download(url, cached.getAbsolutePath(), new DownloadCallback() {
            @Override
            public void onSuccess(String downloadedUrl, String path) {
                listener.onImageLoaded(url, BitmapFactory.decodeFile(path));
            }

            @Override
            public void onFailed(String failedUrl) {
                listener.onImageLoaded(url, null);
            }

            @Override
            public void onProgress(float progress) {
            }
        });
    }

    private static void deliverFile(final String url, final String path, final OnImageLoadListener listener) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
                listener.onImageLoaded(url, bitmap);
            }
        }, "image_load", ThreadPriority.IO);
    }
}
