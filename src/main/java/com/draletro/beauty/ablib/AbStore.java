/*
 * Writes AB values to an in-memory map and to KeyValueStore together; getValue prefers the map and
 * falls back to storage.
 */
package com.draletro.beauty.ablib;

import android.support.annotation.NonNull;

import com.draletro.beauty.storage.KeyValueStore;

import java.util.HashMap;
import java.util.Map;

/**
 * Ab 存储器
 */
class AbStore {

    private Map<String, String> valueCache = new HashMap<>();

    String getValue(@NonNull String key) {
        //读内存
        String value = valueCache.get(key);
        if (value != null) {
            return value;
        }

        //读K/V存储
        return KeyValueStore.getInstance().readString(key);
    }

    /**
     * 同时写内存与存储
     */
    void storeValue(@NonNull String key, @NonNull String value) {
        //写内存
        valueCache.put(key, value);

        //写存储
        KeyValueStore.getInstance().write(key, value);
    }

    static String readStoredValue(@NonNull String valueKey) {
        // Static, so it reads storage directly without the cache; the manager calls it while still
        // being constructed.
        return KeyValueStore.getInstance().readString(valueKey);
    }
}
