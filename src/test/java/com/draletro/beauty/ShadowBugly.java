package com.draletro.beauty;

import android.content.Context;

import com.tencent.bugly.Bugly;
import com.tencent.bugly.BuglyStrategy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test stand-in for the Bugly crash SDK's start (set for every test in robolectric.properties):
 * the app's launch calls Bugly.init as it does on a phone, but under tests the SDK is not started,
 * so it opens no connection to its upload servers. The last init's arguments are kept.
 */
@Implements(Bugly.class)
public class ShadowBugly {

    public static String lastAppId;
    public static BuglyStrategy lastStrategy;

    @Implementation
    protected static void init(Context context, String appId, boolean isDebug) {
        lastAppId = appId;
        lastStrategy = null;
    }

    @Implementation
    protected static void init(Context context, String appId, boolean isDebug, BuglyStrategy strategy) {
        lastAppId = appId;
        lastStrategy = strategy;
    }
}
