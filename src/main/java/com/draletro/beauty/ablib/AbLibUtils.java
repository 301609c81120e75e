/*
 * Shared helpers for the AB classes: a non-empty string check, Gson parsing of stored entity JSON,
 * and the stored time of the last successful request.
 */
package com.draletro.beauty.ablib;

import com.google.gson.Gson;
import com.draletro.beauty.storage.KeyValueStore;

/**
 * AB框架工具类
 */
class AbLibUtils {

    public static final String REQUEST_TIME_KEY = "request_ab_lib_time";
    private static Gson gson;

    static boolean isNotEmpty(String value) {
        return value != null && !value.equals("");
    }

    static AbEntity parseEntity(Class<? extends AbEntity> clazz, String value) {
        return getGson().fromJson(value, clazz);
    }

    private static Gson getGson() {
        // Gson is built lazily on first parse and reused afterwards.
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    /**
     * 上次请求时间
     */
    static void saveRequestTime() {
        KeyValueStore.getInstance().writeLong(REQUEST_TIME_KEY, System.currentTimeMillis());
    }

    static long getRequestTime() {
        // Reads the timestamp written by saveRequestTime, in milliseconds since the epoch.
        return KeyValueStore.getInstance().readLong(REQUEST_TIME_KEY);
    }
}
