package com.lemon.faceu.common.config;

import android.os.Environment;

import com.draletro.beauty.BuildConfig;

/**
 * App-wide constants: the release channel (set from the stored channel as the app starts), the
 * version code requests carry, the crash-report app key, the main process name and the folders the
 * app keeps its files in. The working folders sit under FaceU/ on external storage; the folders of
 * saved pictures sit under DCIM so the system gallery shows them.
 */
public class AppConstants {

    /**
     * Release channel; FuApplication replaces it with the stored one.
     */
    public static String CHANNEL = "DEBUG";

    public static final int VERSION_CODE = BuildConfig.VERSION_CODE;

    /**
     * App key of the crash-report service; this build has none assigned.
     */
    public static final String APP_SIGN_KEY = "YOUR_BUGLY_APP_ID";

    public static class ProcessName {
        /**
         * The main process runs under the application id.
         */
        public static final String MAIN_PROCESS_NAME = BuildConfig.APPLICATION_ID;
    }

    static final String SDCARD_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();
    static final String ROOT_DIR = SDCARD_DIR + "/FaceU";
    static final String GALLERY_DIR = SDCARD_DIR + "/" + Environment.DIRECTORY_DCIM;

    /** Saved pictures and videos. */
    public static final String BEAUTY_DIR = GALLERY_DIR + "/Beauty";
    /** The gallery folder of earlier versions; moved to ULIKE_DIR at start. */
    public static final String BEAUTY_ALT_DIR = GALLERY_DIR + "/Camera/Beauty";
    /** The gallery folder pictures are saved to. */
    public static final String ULIKE_DIR = GALLERY_DIR + "/ULike";
    public static final String BEAUTY_TMP_DIR = ROOT_DIR + "/tmp";

    public static final String LOG_DIR = ROOT_DIR + "/log";
    public static final String CRASH_DIR = ROOT_DIR + "/crash";
    public static final String DMP_DIR = ROOT_DIR + "/dmp";

    public static final String DOWNLOAD_DIR = ROOT_DIR + "/download";
    public static final String DOWNLOAD_TEMP_DIR = ROOT_DIR + "/download/temp";

    /** Files that may be removed at any time. */
    public static final String VOLATILE_CACHE_DIR = ROOT_DIR + "/cache";
    /** Where VOLATILE_CACHE_DIR is moved once, to be deleted later. */
    public static final String VOLATILE_CACHE_DEPRECATED_DIR = ROOT_DIR + "/cache_deprecated";
    public static final String GRID_CACHE_DIR = ROOT_DIR + "/cache/grid";
    public static final String THUMB_PHOTO_DIR = ROOT_DIR + "/cache/thumb";

    public static final String EFFECT_DIR = ROOT_DIR + "/effect";
    public static final String INTER_EFFECT_DIR = ROOT_DIR + "/effect/inter";
    public static final String FILTER_DIR = ROOT_DIR + "/filter";
    public static final String RES_UNLIMIT_DIR = ROOT_DIR + "/res/unlimit";
    public static final String ONEOFF_LIMIT_DIR = ROOT_DIR + "/res/oneoff";
    public static final String COMMON_LIMIT_DIR = ROOT_DIR + "/res/common";

    public static final String SPREAD_DIR = ROOT_DIR + "/spread";
    public static final String ADS_DIR = ROOT_DIR + "/ads";
    public static final String AUDIO_DIR = ROOT_DIR + "/audio";
}
