package com.draletro.beauty.camera.controller.main.save;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.lemon.faceu.common.config.AppConstants;
import com.lemon.faceu.common.util.BitmapUtils;
import com.lemon.faceu.sdk.task.TaskExecutor;
import com.lemon.faceu.sdk.task.pool.ThreadPriority;
import com.lemon.faceu.sdk.utils.Logger;

import java.io.File;

/**
 * Fast photo mode: writes a taken picture straight into the gallery folder, without the photo
 * preview, on a worker thread, and tells the camera page on the main thread when it is done.
 */
public class FastPhotoSaver {
    private static final String TAG = "FastPhotoSaver";

    /**
     * Told on the main thread when a fast photo is saved (or failed to be).
     */
    public interface Callback {
        void onSaveFinished(boolean success, String originalPath, String path);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Saves bitmap turned by degrees as a JPEG in the gallery folder.
     */
    public void save(final Bitmap bitmap, final int degrees, final Callback callback) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final String path = saveNow(bitmap, degrees, new File(AppConstants.ULIKE_DIR,
                        "IMG_" + System.currentTimeMillis() + ".jpg"));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSaveFinished(path != null, path, path);
                    }
                });
            }
        }, "fastPhotoSave", ThreadPriority.NORMAL);
    }

    /**
     * The path of the saved file; null when there is no picture or it could not be written.
     */
    static String saveNow(Bitmap bitmap, int degrees, File file) {
        if (bitmap == null || bitmap.isRecycled()) {
            Logger.e(TAG, "no picture to save");
            return null;
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory()) {
            dir.mkdirs();
        }
        Bitmap rotated = degrees == 0 ? bitmap : BitmapUtils.rotate(bitmap, degrees);
        if (!BitmapUtils.saveBitmap(rotated, file, Bitmap.CompressFormat.JPEG)) {
            Logger.e(TAG, "save fast photo failed: " + file);
            return null;
        }
        return file.getAbsolutePath();
    }
}
