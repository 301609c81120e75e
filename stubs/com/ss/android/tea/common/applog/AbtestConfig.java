// Stand-in for the vendor AppLog SDK's AbtestConfig. No A/B service is reachable here, so every
// key answers the default the caller passes.
package com.ss.android.tea.common.applog;

public final class AbtestConfig {
    private AbtestConfig() {
    }

    public static <T> T getConfig(String key, T defaultValue) {
        return defaultValue;
    }
}
