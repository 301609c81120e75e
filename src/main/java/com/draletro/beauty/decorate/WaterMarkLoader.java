/*
 * Turns a watermark key into a bitmap. An empty key is treated as "default", which decodes the
 * bundled water_mark drawable. "empty" yields null, and any other key is loaded by name from the
 * watermark directory. loadSavedWaterMark applies this to the key stored in preferences.
 */
package com.draletro.beauty.decorate;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.image.BitmapLoader;
import com.lemon.faceu.common.storage.PathManager;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.R;

public class WaterMarkLoader {

    /**
     * Callers must handle a null return, which is always the result for "empty" and can also come
     * from the load for other keys.
     */
    public static Bitmap decodeWaterMark(String waterMarkKey) {
        if (StringUtils.isEmpty(waterMarkKey)) {
            waterMarkKey = "default";
        }
        Bitmap waterMarkBmp;
        if ("default".equals(waterMarkKey)) {
            waterMarkBmp = BitmapFactory.decodeResource(AppEnvironment.getInstance().getContext().getResources(), R.drawable.water_mark);
        } else if ("empty".equals(waterMarkKey)) {
            // 那就没有水印
            waterMarkBmp = null;
        } else {
            // The key doubles as the file name inside PathManager's watermark directory.
            waterMarkBmp = BitmapLoader.loadBitmap(PathManager.getWatermarkDir(), waterMarkKey);
        }

        return waterMarkBmp;
    }

    /**
     * 读取存储的设置的水印
     */
    public static Bitmap loadSavedWaterMark() {
        String waterMarkKey = AppEnvironment.getInstance().getStorage().getPreferences().getString(
                20080,
                "default");
        return decodeWaterMark(waterMarkKey);
    }
}
