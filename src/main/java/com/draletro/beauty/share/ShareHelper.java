package com.draletro.beauty.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.draletro.beauty.R;
import com.draletro.beauty.uimodule.widget.CustomToast;
import com.lemon.faceu.common.config.AppConstants;
import com.lemon.faceu.common.util.BitmapUtils;
import com.lemon.faceu.plugin.camera.decorate.DecorateManager;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.io.File;

/**
 * Sharing from the camera and result pages: the picture to share (the decorate page's bitmap,
 * turned the way the phone was held) and the system share sheet for a file, which the other app
 * reads through the app's file provider.
 */
public class ShareHelper {
    private static final String TAG = "ShareHelper";

    /**
     * The phone's orientation in degrees when the picture was taken; the bundle key keeps the
     * spelling the pages use.
     */
    private int phoneOrigDegrees;

    public ShareHelper() {
    }

    /**
     * The share state of one result page, from its "phoneOrigDegress" value.
     */
    public static ShareHelper create(Bundle bundle) {
        ShareHelper helper = new ShareHelper();
        helper.phoneOrigDegrees = bundle.getInt("phoneOrigDegress", 0);
        return helper;
    }

    /**
     * The same share state as create, for the video result page.
     */
    public static ShareHelper createController(Bundle bundle) {
        return create(bundle);
    }

    /**
     * Writes DecorateManager's bitmap, turned to the nearest quarter of the phone's orientation,
     * as a JPEG in the cache folder and returns its path; null when there is no bitmap or it could
     * not be written.
     */
    public String getImagePath() {
        Bitmap bitmap = DecorateManager.getInstance().getBitmap();
        if (bitmap == null || bitmap.isRecycled()) {
            Logger.e(TAG, "no picture to share");
            return null;
        }
        int degrees = ((phoneOrigDegrees + 45) / 90 * 90) % 360;
        File dir = new File(AppConstants.VOLATILE_CACHE_DIR);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        File file = new File(dir, "share_" + System.currentTimeMillis() + ".jpg");
        if (!BitmapUtils.saveBitmap(BitmapUtils.rotate(bitmap, degrees), file, Bitmap.CompressFormat.JPEG)) {
            Logger.e(TAG, "share picture not written: " + file);
            return null;
        }
        return file.getAbsolutePath();
    }

    /**
     * Opens the system share sheet for the file at path; nothing happens when there is no path.
     */
    public static void shareBySystem(Context context, String path, String mimeType) {
        if (StringUtils.isEmpty(path)) {
            Logger.e(TAG, "nothing to share");
            return;
        }
        Intent intent = ShareIntentHelper.createShareIntentForFile(null, mimeType, null, path);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The same system share sheet as shareBySystem, for a video file.
     */
    public static void shareFile(Context context, String path, String mimeType) {
        shareBySystem(context, path, mimeType);
    }

    /**
     * Back from the share dialog: once the page is in front again (the handler's next turn), the
     * user is told the share is done, if the page is still attached.
     */
    public void handle(Handler handler, final Fragment fragment) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (fragment.isAdded()) {
                    CustomToast.makeText(fragment.getActivity(), R.string.share_success, CustomToast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
