// Stand-in for AppsFlyer's "adx" add-on AppUtils (showRate: a rate-this-app prompt). The add-on
// can't be had here; no prompt is shown.
package com.appsflyer.adx.custom.utils;

import android.app.Activity;

public final class AppUtils {
    private AppUtils() {
    }

    public static void showRate(Activity activity) {
    }
}
