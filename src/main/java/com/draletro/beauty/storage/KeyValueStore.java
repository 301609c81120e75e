package com.draletro.beauty.storage;

import com.lemon.faceu.common.core.AppEnvironment;

/**
 * Entry to the app's key-value file (PrefsStore) for code that has no Context at hand; needs
 * AppEnvironment to be set up.
 */
public class KeyValueStore {

    private KeyValueStore() {
    }

    public static PrefsStore getInstance() {
        return PrefsStore.getInstance(AppEnvironment.getInstance().getContext());
    }

    public static PrefsStore getPrefs() {
        return getInstance();
    }
}
