/*
 * Decides, from the timings of high-quality captures, when to move the camera from the 2X mode to
 * the X mode, and logs each result. The camera layer reports each capture to onCaptureResult. That
 * method reads the mode flags from the user config and counts consecutive slow captures in a
 * static counter. Once the count reaches its threshold in 2X mode, it writes the X flag, clears
 * the 2X and video flags, and sets the camera picture size. Each mode flag counts as on only when
 * its stored value is 1, and every setter flushes the config right after writing.
 */
package com.lemon.faceu.plugin.camera.capture;

import android.text.TextUtils;

import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.fucamera.camera.CameraController;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Desc: 高清模式拍照策略帮助类
 */

public class HqCaptureHelper {

    private static String TAG = "HqCaptureHelper";

    /**
     * Bitmap size set by init and used only in log lines; it stays 0 until init is called.
     */
    private static int sBitmapW = 0;
    private static int sBitmapH = 0;
    /**
     * Count of consecutive successful non-X captures slower than sMaxTimeCostMs; a fast capture or
     * an X-mode capture resets it to 0.
     */
    private static int sElapsedTimeCount = 0;
    /**
     * Counter value at which 2X mode switches to X mode: with the default of 2, two slow captures
     * in a row trigger the switch.
     */
    private static int sElapsedTimeCountThreshold = 2;
    /**
     * Strict bound in milliseconds: a capture taking exactly 2500 ms does not count as slow.
     * readLocalConfig can overwrite it.
     */
    private static long sMaxTimeCostMs = 2500;
    private static int sElapsedTimeCountLimit = 2;

    /**
     * These tags are passed to logHighQualityType only to choose the label printed.
     */
    private final static int TYPE_1X = 3;
    private final static int TYPE_2X = 2;
    private final static int TYPE_3X = 1;

    /**
     * Marks the int parameter of logHighQualityType as one of the TYPE_ tags.
     */
    @Target({ElementType.PARAMETER})
    @interface HighQualityType {

    }


    public static void init(int bitmapW, int bitmapH) {
        sBitmapW = bitmapW;
        sBitmapH = bitmapH;
        Logger.i(TAG, "sBitmapW: " + sBitmapW + "   sBitmapH: " + sBitmapH);
    }

    /**
     * A failed capture is only logged and leaves the counter unchanged.
     */
    public static void onCaptureResult(boolean result, long timeCost, CameraController cameraController) {

        if (!result) {
            logHighQuality(result, timeCost);
        } else {
            // In X mode there is nothing further to switch to, so the counter is cleared.
            if (isHighQualityX()) {
                logHighQualityType(result, timeCost, TYPE_1X);
                sElapsedTimeCount = 0;
            } else {

                // The 2X flag is read before counting, but the counter moves whether or not 2X is
                // on; only the switch below needs 2X.
                boolean isHqCaptureWith2XType = isHighQuality2X();
                if (timeCost > sMaxTimeCostMs) {
                    sElapsedTimeCount++;
                } else {
                    sElapsedTimeCount = 0;
                }

                if (isHqCaptureWith2XType) {
                    // Example: with 2X on, captures of 3000 ms and 2800 ms in a row take the
                    // counter to 1 then 2, so the second one switches to X and asks for picture
                    // size 1920. A 2000 ms capture between them would reset the counter to 0. The
                    // counter is not cleared here; the next capture takes the X branch, which
                    // clears it.
                    if (sElapsedTimeCount >= sElapsedTimeCountThreshold) {
                        enableHighQualityX();
                        applyPictureSize(cameraController, 1920);
                    }
                    logHighQualityType(result, timeCost, TYPE_2X);
                }
                Logger.d(TAG, "isHqCaptureWith2XType: " + isHqCaptureWith2XType + "  sElapsedTimeCount: " + sElapsedTimeCount);
            }
        }
    }

    /**
     * Overrides the slow-capture settings from the first line of local.config under /sdcard/Faceu,
     * split on single spaces. For example, "3000 3" sets sMaxTimeCostMs to 3000 and
     * sElapsedTimeCountLimit to 3. A missing folder, file or empty line leaves the defaults. Parse
     * and IO errors are caught and logged, and a value parsed before the error stays set.
     * Consecutive spaces give an empty token whose parse throws.
     */
    private static void readLocalConfig() {
        try {
            File file = new File("/sdcard/Faceu");
            if (!file.exists()) {
                return;
            }
            // 配置文件以空格作为分隔
            File config = new File(file, "local.config");
            if (!config.exists()) {
                return;
            }
            RandomAccessFile r = new RandomAccessFile(config, "rw");
            String line = r.readLine();
            if (TextUtils.isEmpty(line)) {
                return;
            }
            String[] configs = line.split("\\ ");
            if (configs == null || configs.length == 0) {
                return;
            }
            if (configs.length > 0) {
                sMaxTimeCostMs = Long.parseLong(configs[0]);
            }
            if (configs.length > 1) {
                sElapsedTimeCountLimit = Integer.parseInt(configs[1]);
            }
            Logger.d(TAG, "HQ_PIC_DURATION_MAX: " + sMaxTimeCostMs + "  ELAPSED_TIME_COUNT: " + sElapsedTimeCountLimit);
            r.close();

        } catch (Exception e) {
            Logger.e(TAG, "readLocalConfig", e);
        }
    }

    /**
     * Reads the X-mode flag from the user config; an absent key defaults to 0, which means off.
     */
    public static boolean isHighQualityX() {
        return AppEnvironment.getInstance().getUserStorage().getUserConfig().getInt("user_high_quality_with_x_type", 0) == 1;
    }

    public static boolean isHighQuality2X() {
        return AppEnvironment.getInstance().getUserStorage().getUserConfig().getInt("user_high_quality_with_2x_type", 0) == 1;
    }

    public static boolean isHighQualityVideo() {
        return AppEnvironment.getInstance().getUserStorage().getUserConfig().getInt("user_high_quality_with_video_type", 0) == 1;
    }

    /**
     * Whether the camera runs at a high preview frame rate, which leaves no time for an HQ
     * capture. Stored like the modes above: only a stored 1 means on.
     */
    public static boolean isHighFrameRate() {
        return AppEnvironment.getInstance().getUserStorage().getUserConfig().getInt("user_high_frame_rate", 0) == 1;
    }

    public static boolean isHighQuality3X() {
        return AppEnvironment.getInstance().getUserStorage().getUserConfig().getInt("user_high_quality_with_3x_type", 0) == 1;
    }


    /**
     * Stores the value as given and flushes at once; isHighQualityX treats only 1 as on.
     */
    public static void setHighQualityXType(int useXType) {
        AppEnvironment.getInstance().getUserStorage().getUserConfig().setInt("user_high_quality_with_x_type", useXType);
        AppEnvironment.getInstance().getUserStorage().getUserConfig().flush();
    }

    public static void setHighQuality2XType(int useXType) {
        AppEnvironment.getInstance().getUserStorage().getUserConfig().setInt("user_high_quality_with_2x_type", useXType);
        AppEnvironment.getInstance().getUserStorage().getUserConfig().flush();
    }

    public static void setHighQuality3XType(int useXType) {
        AppEnvironment.getInstance().getUserStorage().getUserConfig().setInt("user_high_quality_with_3x_type", useXType);
        AppEnvironment.getInstance().getUserStorage().getUserConfig().flush();
    }

    public static void setHighQualityVideoType(int useXType) {
        AppEnvironment.getInstance().getUserStorage().getUserConfig().setInt("user_high_quality_with_video_type", useXType);
        AppEnvironment.getInstance().getUserStorage().getUserConfig().flush();
    }

    /**
     * Hands the size to the camera through its generic parameter key, so its effect depends on
     * CameraController.
     */
    public static void applyPictureSize(CameraController cameraController, int pictureSize) {
        cameraController.setParameter("fu_camera_picture_size", pictureSize);
    }

    private static void logHighQuality(boolean result, long timecost) {
        Logger.i(TAG, "高清: " + result + " img size: (" + sBitmapW + "*" + sBitmapH + ")" + "  cost: " + timecost);
    }

    private static void logHighQualityType(boolean result, long timecost, @HighQualityType int type) {
        String typeDescription = null;
        if (type == TYPE_1X) {
            typeDescription = "1X";
        } else if (type == TYPE_2X) {
            typeDescription = "2X";
        } else if (type == TYPE_3X) {
            typeDescription = "3X";
        }
        Logger.i(TAG, "高清: " + typeDescription + " img size: (" + sBitmapW + "*" + sBitmapH + ")" + "  cost: " + timecost);
    }

    /**
     * Makes 2X the only active mode among X, 2X and video; the 3X flag is left as it is.
     */
    private static void enableHighQuality2X() {
        setHighQuality2XType(1);
        setHighQualityXType(0);
        setHighQualityVideoType(0);
    }

    /**
     * Same as enableHighQuality2X but for X: it clears 2X and video and leaves 3X unchanged.
     */
    private static void enableHighQualityX() {
        setHighQualityXType(1);
        setHighQuality2XType(0);
        setHighQualityVideoType(0);
    }
}
