// Stand-in for the Facebook SDK's AppEventsLogger. The SDK can't be had here; nothing is recorded.
package com.facebook.appevents;

import android.app.Application;

public final class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
    }
}
