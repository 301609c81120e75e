package com.lemon.faceu.common.utils;

import com.lemon.faceu.common.core.AppEnvironment;

/**
 * Reads the app-wide preferences without a context at hand (debug switches such as a replacement
 * API host). AppEnvironment must be set up first.
 */
public class SharedPrefsHelper {

    /**
     * Null when the key holds nothing.
     */
    public static String getString(String key) {
        return AppEnvironment.getInstance().getPreferences().getString(key);
    }
}
