/*
 * Sends show, click and skip events for the splash ad to DataReporter, each with the ad name under
 * "ad_name".
 */
package com.draletro.beauty.advertisement.splash;

import com.draletro.beauty.datareport.manager.DataReporter;

import java.util.HashMap;
import java.util.Map;

public class SplashReporter {
    public static final String EVENT_SHOW = "show_splash_ad";
    public static final String EVENT_CLICK = "click_splash_ad";
    public static final String EVENT_SKIP = "skip_splash_ad";
    public static final String KEY_AD_NAME = "ad_name";

    public void reportShow(String name) {
        // A null name, e.g. when no ad is loaded, sends nothing.
        if (name != null) {
            DataReporter.report(EVENT_SHOW, buildParams(name));
        }
    }

    public void reportClick(String name) {
        if (name != null) {
            DataReporter.report(EVENT_CLICK, buildParams(name));
        }
    }

    public void reportSkip(String name) {
        if (name != null) {
            DataReporter.report(EVENT_SKIP, buildParams(name));
        }
    }

    /**
     * A new map per event, so one call cannot change another's parameters.
     */
    private Map<String, String> buildParams(String name) {
        Map<String, String> params = new HashMap<>();
        params.put(KEY_AD_NAME, name);
        return params;
    }


}
