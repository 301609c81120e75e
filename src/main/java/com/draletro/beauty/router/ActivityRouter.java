/*
 * Maps a route type to the fully qualified class name of the activity to open. "main" and "web"
 * are the only entries, and any other type falls back to the main activity.
 */
package com.draletro.beauty.router;

import java.util.HashMap;
import java.util.Map;

public class ActivityRouter {
    private static final String WEB = "web";
    private static final String MAIN = "main";

    private static Map<String, String> activityMap;
    static {
        activityMap = new HashMap<>();
        activityMap.put(MAIN, "com.draletro.beauty.mainpage.MainActivity");
        activityMap.put(WEB, "com.draletro.beauty.webjs.WebJSActivity");
    }

    /**
     * The fallback class name returned for unmapped types; it equals the "main" entry.
     */
    private static final String ACTION_MAIN = "com.draletro.beauty.mainpage.MainActivity";
    private static final String WEB_ACTIVITY = "com.draletro.beauty.webjs.WebJSActivity";

    /**
     * A null or unknown activityType makes the map return null, so the method never returns null.
     */
    public static String getActivityClass(String activityType) {
        String tmp = activityMap.get(activityType);
        if (tmp == null) {
            tmp = ACTION_MAIN;
        }
        return tmp;
    }
}
