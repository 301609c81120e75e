package com.lemon.faceu.common.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Decodes pictures stored on the device.
 */
public class BitmapLoader {

    /**
     * Hears the result of an image load: the picture of url, or null when it could not be loaded.
     * It may be called on a background thread.
     */
    public interface LoadCallback {
        void onLoaded(String url, Bitmap bitmap);
    }

    /**
     * The picture at path, decoded with the options callback sets (defaults when it is null);
     * null when it cannot be decoded.
     */
    public static Bitmap loadBitmap(String path, LoadOptions.Callback callback) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (callback != null) {
            callback.onOptions(options);
        }
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The picture named name in the folder dir; null when there is none or it cannot be decoded.
     */
    public static Bitmap loadBitmap(String dir, String name) {
        if (dir == null || name == null) {
            return null;
        }
        return loadBitmap(new File(dir, name).getAbsolutePath(), (LoadOptions.Callback) null);
    }
}
