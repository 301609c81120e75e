package com.draletro.beauty.advertisement;

import com.lemon.faceu.sdk.utils.Logger;

/**
 * Whether the app shows its ads this run. Launch housekeeping switches them on or off from the
 * account's "story ad replaced" setting (20085).
 */
public class AdManager {
    private static final String TAG = "AdManager";

    private static volatile AdManager instance;

    private volatile boolean enabled;

    private AdManager() {
    }

    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    public void applyEnabled() {
        Logger.i(TAG, "ads enabled");
        enabled = true;
    }

    public void applyDisabled() {
        Logger.i(TAG, "ads disabled");
        enabled = false;
    }
}
