package com.lemon.faceu.common.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * A key-value settings store kept in one SharedPreferences file. Keys are either strings or ints;
 * an int key is kept as its decimal string, and every value is kept as a string, so a value
 * written with one type can be read with another (an int written with setInt reads back through
 * getString as its digits). A write is visible to readers at once and reaches the disk in the
 * background; flush() waits for the disk.
 */
public class SettingStore {
    static final String TAG = "SettingStore";

    private final SharedPreferences prefs;

    public SettingStore(Context context, String fileName) {
        this.prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public int getInt(int key, int defValue) {
        return getInt(String.valueOf(key), defValue);
    }

    /**
     * A stored value that is not a number reads as defValue.
     */
    public int getInt(String key, int defValue) {
        String value = prefs.getString(key, null);
        if (value == null) {
            return defValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public void setInt(int key, int value) {
        setString(String.valueOf(key), String.valueOf(value));
    }

    public void setInt(String key, int value) {
        setString(key, String.valueOf(value));
    }

    public long getLong(int key, long defValue) {
        return getLong(String.valueOf(key), defValue);
    }

    public long getLong(String key, long defValue) {
        String value = prefs.getString(key, null);
        if (value == null) {
            return defValue;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public void setLong(int key, long value) {
        setString(String.valueOf(key), String.valueOf(value));
    }

    public void setLong(String key, long value) {
        setString(key, String.valueOf(value));
    }

    /**
     * Null when the key holds nothing.
     */
    public String getString(int key) {
        return getString(String.valueOf(key), null);
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(int key, String defValue) {
        return getString(String.valueOf(key), defValue);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    /**
     * A null value removes the key.
     */
    public void setString(int key, String value) {
        setString(String.valueOf(key), value);
    }

    public void setString(String key, String value) {
        if (value == null) {
            prefs.edit().remove(key).apply();
        } else {
            prefs.edit().putString(key, value).apply();
        }
    }

    /**
     * Booleans are kept as SharedPreferences booleans; they are written through edit().
     */
    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public SharedPreferences.Editor edit() {
        return prefs.edit();
    }

    /**
     * Copies every entry in; int keys come in as their decimal strings.
     */
    public void putAll(Map<String, String> values) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            if (entry.getValue() == null) {
                editor.remove(entry.getKey());
            } else {
                editor.putString(entry.getKey(), entry.getValue());
            }
        }
        editor.apply();
    }

    /**
     * Waits until the writes made so far are on disk; false when the file could not be written.
     */
    public boolean flush() {
        return prefs.edit().commit();
    }
}
