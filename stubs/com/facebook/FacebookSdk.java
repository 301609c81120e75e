// Stand-in for the Facebook SDK's FacebookSdk. The SDK can't be had here: nothing is set up, and
// isInitialized() answers false, so the app's Facebook share reports the app as not installed.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }

    public static void setApplicationId(String applicationId) {
    }

    public static boolean isInitialized() {
        return false;
    }
}
