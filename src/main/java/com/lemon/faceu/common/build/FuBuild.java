/*
 * Exposes the device manufacturer and model, read once in a static initializer from
 * android.os.Build, with an optional override from a properties file on external storage. The
 * override runs only when useSdcardProps is true and the file exists. Any exception while loading
 * is logged and leaves the Build values in place.
 */
package com.lemon.faceu.common.build;

import android.os.Build;

import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.io.File;
import java.io.FileReader;
import java.util.Properties;

public class FuBuild {

    private static final String TAG = "FuBuild";
    private static String MODEL;
    private static String manufacturer;
    public static final String PROP_PATH = "/sdcard/FaceU/build.prop";
    /**
     * Read only by the static initializer, so it must be set in the declaration; changing it later
     * does not reload the values.
     */
    private static boolean useSdcardProps = false;

    static {
        manufacturer = Build.MANUFACTURER;
        MODEL = Build.MODEL;

        manufacturer = Build.MANUFACTURER;
        MODEL = Build.MODEL;
        if (useSdcardProps && new File("/sdcard/FaceU/build.prop").exists()) {
            Properties props = new Properties();
            FileReader reader = null;
            try {
                reader = new FileReader("/sdcard/FaceU/build.prop");
                props.load(reader);
                // A key missing from the file falls back to the Build value, so the file may
                // override just one of the two.
                manufacturer = props.getProperty("manufacturer", Build.MANUFACTURER);
                MODEL = props.getProperty("model", Build.MODEL);
            } catch (Exception e) {
                Logger.d(TAG, "load FuBuildProp error, " + e);
            } finally {
                // Runs on success and failure alike; reader is still null if the FileReader
                // constructor threw.
                StringUtils.closeQuietly(reader);
            }
        }
    }


    /**
     * 制造商
     */
    public static String getManufacturer() {
        return manufacturer;
    }

    /**
     * 手机硬件型号
     */
    public static String getModel() {
        return MODEL;
    }
}
