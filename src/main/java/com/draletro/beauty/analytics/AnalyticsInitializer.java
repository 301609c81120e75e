/*
 * Sets up AppsFlyer attribution when the app starts. For any channel other than "googleplay", the
 * channel name is first registered as preinstall attribution. The device setting from DeviceCompat
 * is then passed to bo, and the library is initialized with the key and a listener that only logs
 * results. Tracking starts last, so the context passed in must be an Application.
 */
package com.draletro.beauty.analytics;

import android.app.Application;
import android.content.Context;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.lemon.faceu.common.compatibility.DeviceCompat;
import com.lemon.faceu.common.config.AppConstants;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.Map;

public class AnalyticsInitializer {
    private static final String appsFlyerKey = "YOUR_APPSFLYER_DEV_KEY";

    /**
     * 用于初始化各个统计平台的数据
     */
    public static void init(Context context) {
        // The Google Play branch sets nothing, so only other channels report a preinstall source.
        if ("googleplay".equals(AppConstants.CHANNEL)) { //Google Play 环境
        } else {
            AppsFlyerLib.getInstance().setPreinstallAttribution(AppConstants.CHANNEL, "", "");
        }

        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {

            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                // Logs every conversion attribute as its own key = value line.
                for (String attrName : conversionData.keySet())
                    Logger.d("AppsFlyer_4.8.11", "attribute: " + attrName + " = " + conversionData.get(attrName));
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {

            }

            @Override
            public void onInstallConversionFailure(String errorMessage) {
                Logger.d("AppsFlyer_4.8.11", "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAttributionFailure(String s) {
                Logger.d("AppsFlyer_4.8.11", "error onAttributionFailure : " + s);
            }
        };

        AppsFlyerLib.getInstance().bo(DeviceCompat.getAppsFlyerSetting());
        AppsFlyerLib.getInstance().init(appsFlyerKey, conversionDataListener, context);
        // The cast throws ClassCastException if init was given an Activity or other
        // non-Application context.
        AppsFlyerLib.getInstance().startTracking((Application) context);
    }


}
