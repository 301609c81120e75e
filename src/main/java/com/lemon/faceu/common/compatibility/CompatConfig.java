package com.lemon.faceu.common.compatibility;

import android.graphics.Point;
import android.os.Build;

import com.lemon.faceu.sdk.utils.Logger;

import java.util.Map;

/**
 * Per-device compatibility switches for the camera and the recorder. Each field holds the value
 * for a device without a known compat problem; the recorder switches may be turned on at run time
 * when the device shows one (a MediaCodec crash, a failed recorder start).
 */
public class CompatConfig {

    private static final String TAG = "CompatConfig";

    /** Device-wide switches. */
    public static final CompatConfig instance = new CompatConfig();

    /** Camera capture switches. */
    public static final CameraCompat cameraCompat = new CameraCompat();

    /** Video recorder switches. */
    public static final RecordCompat recordCompat = new RecordCompat();

    /**
     * Device level: 0 for a low-end device that gets the lightest camera mode, 2 for a high-end
     * one, 1 in between (the stored mode is kept).
     */
    public int level = 1;

    public boolean supportHd = true;

    /** The camera type the device uses; type 2 is the experimental camera. */
    public int cameraType = 0;

    /** Whether the camera may stay paused in the background instead of being released. */
    public boolean supportBackgroundPause = false;

    /** Camera settings handed to the camera engine for the first and the second camera. */
    public int primarySetting = 0;
    public int secondarySetting = 0;

    boolean useMultipleOf16 = false;

    private static boolean initialized = false;

    /** Whether picture sizes have to be rounded down to a multiple of 16. */
    public boolean isUseMultipleOf16() {
        return useMultipleOf16;
    }

    /** Loads the switches for this device; the device has no compat entry, so the defaults hold. */
    public static void initialize() {
        initialized = true;
        Logger.i(TAG, "compat config for %s %s: level %d, hd %b, camera type %d",
                Build.MANUFACTURER, Build.MODEL, instance.level, instance.supportHd, instance.cameraType);
    }

    static boolean isInitialized() {
        return initialized;
    }

    /** Camera capture switches. */
    public static class CameraCompat {
        /** How many high-quality captures the device may take; 0 turns them off. */
        public int hqTakePictureTimes = 1;

        public boolean frontFlashEnabled = true;

        /** Padding per capture size ("WIDTHxHEIGHT") for HD pictures; null when none is needed. */
        Map<String, Point> hdPicResizeInfo = null;

        public Map<String, Point> getHdPicResizeInfo() {
            return hdPicResizeInfo;
        }
    }

    /** Video recorder switches. */
    public static class RecordCompat {
        /** Set once MediaCodec has crashed on this device. */
        public boolean mediaCodecCrashed = false;

        /** Record and save through FFmpeg instead of MediaCodec. */
        public boolean useFfmpeg = false;

        /** Re-encode edited videos through FFmpeg. */
        public boolean useFfmpegEncoder = false;

        /** Mode handed to the FFmpeg recorder. */
        public int recorderMode = 0;
    }
}
