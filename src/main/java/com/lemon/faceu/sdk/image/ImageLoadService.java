package com.lemon.faceu.sdk.image;

import android.graphics.Bitmap;

/**
 * Loads pictures by url, keeping them in a cache folder, and hands each to a listener.
 */
public interface ImageLoadService {

    /**
     * Loads url (a web address or a path on the device) through the cache folder cacheDir; the
     * listener gets the picture, or null when it could not be loaded, on a background thread.
     */
    void loadImage(String url, String cacheDir, OnImageLoadListener listener);

    interface OnImageLoadListener {
        void onImageLoaded(String url, Bitmap bitmap);
    }
}
