// Stand-in for the Facebook SDK's FacebookSdk under the obfuscated name the app calls
// (bU = sdkInitialize, eP = setApplicationId). The SDK can't be had here: nothing is set up, and
// isInitialized() answers false, so the app's Facebook share reports the app as not installed.
package com.facebook;

import android.content.Context;

public final class t {
    private t() {
    }

    public static void bU(Context context) {
    }

    public static void eP(String applicationId) {
    }

    public static boolean isInitialized() {
        return false;
    }
}
