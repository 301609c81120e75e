package com.lemon.faceu.common.stats;

import com.draletro.beauty.datareport.manager.DataReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * App-wide usage counters of the camera: a picture or a video taken, sent with the app version
 * through the app's one analytics reporter.
 */
public class AppStats {

    public static void onTakePicture(String appVersion) {
        DataReporter.report("app_take_picture", versionParams(appVersion));
    }

    public static void onTakeVideo(String appVersion) {
        DataReporter.report("app_take_video", versionParams(appVersion));
    }

    private static Map<String, String> versionParams(String appVersion) {
        Map<String, String> params = new HashMap<>();
        params.put("app_version", appVersion);
        return params;
    }
}
