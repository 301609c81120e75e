// Stand-in for the AppsFlyer SDK's AppsFlyerLib (bo = a boolean setting, under the obfuscated
// name the app calls). The SDK can't be had here: nothing is sent or recorded, and the conversion
// listener is never called.
package com.appsflyer;

import android.app.Application;
import android.content.Context;

public final class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setPreinstallAttribution(String mediaSource, String campaign, String siteId) {
    }

    public void bo(boolean setting) {
    }

    public void init(String devKey, AppsFlyerConversionListener listener, Context context) {
    }

    public void startTracking(Application application) {
    }
}
