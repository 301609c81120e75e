// Stand-in for the AppsFlyer SDK's AppsFlyerConversionListener under the obfuscated method names
// the app implements (d = onInstallConversionDataLoaded, e = onAppOpenAttribution,
// bh = onInstallConversionFailure, bi = onAttributionFailure).
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void d(Map<String, String> conversionData);

    void e(Map<String, String> attributionData);

    void bh(String errorMessage);

    void bi(String errorMessage);
}
