package com.lemon.faceu.common.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lemon.faceu.common.download.DownloadCallback;
import com.lemon.faceu.common.http.HttpClientHolder;
import com.lemon.faceu.common.util.FileUtils;
import com.lemon.faceu.sdk.image.ImageLoadService;
import com.lemon.faceu.sdk.task.TaskExecutor;
import com.lemon.faceu.sdk.task.pool.ThreadPriority;

import java.io.File;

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
