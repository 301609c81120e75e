// Stand-in for the vendor AppLog SDK's AppLog. No AppLog server is reachable here, so no server
// device id has been assigned: getServerDeviceId() answers null.
package com.ss.android.tea.common.applog;

public final class AppLog {
    private AppLog() {
    }

    public static String getServerDeviceId() {
        return null;
    }
}
