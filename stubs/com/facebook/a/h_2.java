// Stand-in for the Facebook SDK's AppEventsLogger under the obfuscated name the app calls
// (d = activateApp). The SDK can't be had here; nothing is recorded.
package com.facebook.a;

import android.app.Application;

public final class h_2 {
    private h_2() {
    }

    public static void d(Application application) {
    }
}
