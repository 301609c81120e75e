package com.lemon.faceu.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.DisplayMetrics;

import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.sdk.utils.Logger;

/**
 * Screen, clock and small media helpers shared across the app.
 */
public class DisplayUtils {

    private static final String TAG = "DisplayUtils";

    /**
     * The width, in dp, the layouts were designed for; adaptScreen scales the density to it.
     */
    static final float DESIGN_WIDTH_DP = 360f;

    /**
     * Key of the system settings under which the last applied effect is kept.
     */
    static final String KEY_LAST_EFFECT_ID = "sys.last_effect_id";

    /**
     * The main screen's size in dp and its density, published by MainActivity as its content is
     * set up.
     */
    public static int screenWidthDp;
    public static int screenHeightDp;
    public static float density;

    /**
     * The device's wall-clock time in milliseconds, as requests report it (HDR-Device-Time).
     */
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * A monotonic clock in milliseconds, for measuring how long something has been shown.
     */
    public static long currentTick() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * dp in pixels of the device's screen.
     */
    public static int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(int dp) {
        return dpToPx((float) dp);
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * The height of the area the app's windows are laid out in, in pixels.
     */
    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * How far below the top of the screen a picture's preview starts: the status bar's height.
     */
    public static int getTopOffset() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * Whether the device has a large (tablet-sized) screen.
     */
    public static boolean isLargeScreen(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Scales the activity's density so that the screen is DESIGN_WIDTH_DP wide, which lays out the
     * same dp sizes alike on every screen width.
     */
    public static void adaptScreen(Activity activity) {
        DisplayMetrics system = Resources.getSystem().getDisplayMetrics();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        float density = system.widthPixels / DESIGN_WIDTH_DP;
        metrics.scaledDensity = density * (system.scaledDensity / system.density);
        metrics.density = density;
        metrics.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
    }

    public static void vibrate(Activity activity, long millis) {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(millis);
        }
    }

    /**
     * The last path segment of url, e.g. "song.mp3" for "music/a/song.mp3?v=2".
     */
    public static String getFileNameFromUrl(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        return name == null ? "" : name;
    }

    /**
     * The length of the video at path in milliseconds; 0 when it cannot be read.
     */
    public static long getVideoDuration(String path) {
        String duration = getVideoMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (NumberFormatException e) {
            Logger.e(TAG, "read duration of " + path + " failed", e);
            return 0;
        }
    }

    /**
     * One metadata value (a MediaMetadataRetriever key) of the video at path, as the device's
     * media reader tells; null when it cannot be read.
     */
    public static String getVideoMetadata(String path, int key) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.extractMetadata(key);
        } catch (RuntimeException e) {
            Logger.e(TAG, "read metadata of " + path + " failed", e);
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // released already
            }
        }
    }

    /**
     * Keeps the id of the effect last applied on the camera, for the next start.
     */
    public static void saveLastEffectId(long effectId) {
        AppEnvironment.getInstance().getSystemSettings().setLong(KEY_LAST_EFFECT_ID, effectId);
    }
}
