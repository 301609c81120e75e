package com.lemon.faceu.sdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.media.ExifInterface;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.Collection;

/**
 * Small helpers for strings, numbers, files, streams and the device that the whole app shares.
 */
public class StringUtils {

    private static final String TAG = "StringUtils";

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isListEmpty(Collection<?> list) {
        return isEmpty(list);
    }

    public static boolean isNullOrEmpty(String str) {
        return isEmpty(str);
    }

    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

    /** The text encoded for a URL query value (UTF-8); "" for null. */
    public static String urlEncode(String str) {
        if (str == null) {
            return "";
        }
        try {
            return java.net.URLEncoder.encode(str, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return str;
        }
    }

    /** 0 when the text is not an integer. */
    public static int parseInt(String str) {
        return parseIntOrDefault(str, 0);
    }

    public static int parseIntOrDefault(String str, int defaultValue) {
        try {
            return Integer.parseInt(str.trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    /** 0 when the text is not a number. */
    public static long parseNumber(String str) {
        try {
            return Long.parseLong(str.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static float parseFloatSafe(String str) {
        try {
            return Float.parseFloat(str.trim());
        } catch (RuntimeException e) {
            return 0f;
        }
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int pxToDp(Context context, int px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Whether this process is the one of the given name. */
    public static boolean isInProcess(Context context, String processName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null || manager.getRunningAppProcesses() == null) {
            return false;
        }
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
            if (info.pid == pid) {
                return isEqual(info.processName, processName);
            }
        }
        return false;
    }

    /** Creates the folder and its parents; true when it exists afterwards. */
    public static boolean mkdirs(String path) {
        if (isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Logger.w(TAG, "close failed: " + e.getMessage());
        }
    }

    /** The clockwise rotation in degrees that the picture's EXIF data asks for. */
    public static int getImageRotation(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            Logger.e(TAG, "read exif failed: " + e.getMessage());
            return 0;
        }
    }

    /** Degrees of the phone's rotation to a direction 0..3, each a quarter turn. */
    public static int degreeToDirection(int degrees) {
        return ((degrees + 45) / 90) % 4;
    }

    /** A direction 0..3 back to degrees. */
    public static int toOrientationDegrees(int direction) {
        return (direction % 4) * 90;
    }

    /** OpenGL ES 3, which pixel-buffer readback needs. */
    public static boolean isPboSupported(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return manager != null && manager.getDeviceConfigurationInfo().reqGlEsVersion >= 0x30000;
    }

    /** A device with at least four cores and 2 GB of memory. */
    public static boolean isDeviceLevelOk(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null || Runtime.getRuntime().availableProcessors() < 4) {
            return false;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        return info.totalMem >= 2L * 1024 * 1024 * 1024;
    }
}
