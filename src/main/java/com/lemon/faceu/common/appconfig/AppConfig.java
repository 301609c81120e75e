package com.lemon.faceu.common.appconfig;

import java.util.Locale;

/**
 * Fixed facts about this app build that requests and deeplinks carry: the app id, the deeplink
 * scheme, and the language and locale the app runs in.
 */
public class AppConfig {

    /** No analytics platform has assigned this build an app id. */
    private static final int AID = 0;

    /** Scheme of the app's own deeplinks (scheme://main/share?...). */
    private static final String SCHEME = "sweetselfie";

    public static int getAid() {
        return AID;
    }

    public static String getScheme() {
        return SCHEME;
    }

    /** The language requests are made in, e.g. "en". */
    public static String getPlatformName() {
        return Locale.getDefault().getLanguage();
    }

    /** The locale requests are made in, e.g. "en_US". */
    public static String getLocale() {
        return Locale.getDefault().toString();
    }
}
