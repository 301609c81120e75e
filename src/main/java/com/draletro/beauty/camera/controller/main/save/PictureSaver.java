package com.draletro.beauty.camera.controller.main.save;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.draletro.beauty.R;
import com.draletro.beauty.decorate.WaterMarkLoader;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.util.BitmapUtils;
import com.lemon.faceu.common.util.FileUtils;
import com.lemon.faceu.sdk.task.TaskExecutor;
import com.lemon.faceu.sdk.task.pool.ThreadPriority;
import com.lemon.faceu.sdk.utils.Logger;

import java.io.File;

/**
 * Saves the picture of the photo result page, with the chosen watermark, into the gallery folder
 * as a JPEG, turned by the phone's degrees, on a worker thread; the listener hears on the main
 * thread whether it worked, with the tip to show and the saved file's path.
 */
public class PictureSaver {
    private static final String TAG = "PictureSaver";

    public interface PictureSaveListener {
        void onPictureSaved(boolean success, String msg, String uri);
    }

    private final PictureSaveListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public PictureSaver(PictureSaveListener listener) {
        this.listener = listener;
    }

    public void savePicture(final Bitmap bitmap, int phoneOrigDegrees, int phoneDirection) {
        // Rounded to a quarter turn, as the fast photo saver does.
        final int degrees = ((phoneOrigDegrees + 45) / 90 * 90) % 360;
        Logger.i(TAG, "save picture, degrees " + degrees + " direction " + phoneDirection);
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(FileUtils.getSaveDir(false), FileUtils.generateFileName() + ".jpg");
                // The mark of setting 20080 goes in where the page shows it (bottom left); a file
                // that can't be read leaves the page's default mark, so it is saved here too.
                String markKey = AppEnvironment.getInstance().getStorage().getPreferences().getString(20080, "default");
                Bitmap mark = WaterMarkLoader.decodeWaterMark(markKey);
                if (mark == null && !"empty".equals(markKey)) {
                    mark = WaterMarkLoader.decodeWaterMark("default");
                }
                final String path = FastPhotoSaver.saveNow(mark == null || bitmap == null ? bitmap
                        : BitmapUtils.addWatermark(bitmap, mark, 0), degrees, file);
                final Context context = AppEnvironment.getInstance().getContext();
                if (path != null) {
                    FileUtils.scanFile(context, path);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String msg = context.getString(path != null
                                ? R.string.str_save_success_click_back : R.string.str_save_failed);
                        listener.onPictureSaved(path != null, msg, path);
                    }
                });
            }
        }, "savePicture", ThreadPriority.NORMAL);
    }
}
