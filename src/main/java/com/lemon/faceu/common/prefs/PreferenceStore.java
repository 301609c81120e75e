package com.lemon.faceu.common.prefs;

import android.content.Context;

import com.lemon.faceu.common.storage.SettingStore;

/**
 * The app-wide preference file. of(Context) opens its store from any context, so code that runs
 * before AppEnvironment is set up (the channel read at app start) can read it too; AppEnvironment's
 * app-wide store is this same file.
 */
public class PreferenceStore {

    static final String FILE_NAME = "app_settings";

    public static SettingStore of(Context context) {
        return new SettingStore(context, FILE_NAME);
    }
}
