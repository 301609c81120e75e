/*
 * A single shared SettingStore over the beauty_prefs file, created by the first getInstance and
 * returned by every later call. The wrappers pass straight through to SettingStore's getters and
 * setters with 0 or false as defaults.
 */
package com.draletro.beauty.storage;

import android.content.Context;

import com.lemon.faceu.common.storage.SettingStore;

/**
 * The app's own key-value file (splash ad state, A/B results, smart beauty levels), under the
 * method names those callers use. Missing keys read as null, 0 or false.
 */
public class PrefsStore extends SettingStore {

    static final String FILE_NAME = "beauty_prefs";

    /**
     * volatile so a thread that sees it non-null also sees it fully built, as the unlocked first
     * check in getInstance needs.
     */
    private static volatile PrefsStore instance;

    private PrefsStore(Context context) {
        super(context, FILE_NAME);
    }

    public static PrefsStore getInstance(Context context) {
        if (instance == null) {
            synchronized (PrefsStore.class) {
                if (instance == null) {
                    // Later calls ignore their context. The application context is kept when there
                    // is one, so the lasting instance does not hold on to the caller's activity.
                    instance = new PrefsStore(context.getApplicationContext() != null
                            ? context.getApplicationContext() : context);
                }
            }
        }
        return instance;
    }

    public String readString(String key) {
        return getString(key);
    }

    public void write(String key, String value) {
        setString(key, value);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public void putInt(String key, int value) {
        setInt(key, value);
    }

    public long readLong(String key) {
        return getLong(key, 0L);
    }

    public void writeLong(String key, long value) {
        setLong(key, value);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        edit().putBoolean(key, value).apply();
    }
}
