package com.lemon.faceu.common.compatibility;

import com.lemon.faceu.sdk.utils.Logger;

/**
 * Tells whether the device can run the app's normal paths, from the loaded CompatConfig. A device
 * that is not compatible runs in compat mode (plainer gallery refresh, lightest camera mode).
 */
public class CompatChecker {

    private static final String TAG = "CompatChecker";

    /** Compatible once the config is loaded and the device level is above the lowest. */
    public static boolean isCompatible() {
        return CompatConfig.isInitialized() && CompatConfig.instance.level > 0;
    }

    /** Logs the result of the check. */
    public static void check() {
        Logger.i(TAG, "device compatible: %b", isCompatible());
    }
}
