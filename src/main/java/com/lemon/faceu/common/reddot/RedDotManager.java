package com.lemon.faceu.common.reddot;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.sdk.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

/**
 * Keeps the red-dot notices by key, saved across starts, and tells its observers (the badge
 * views) of every notice that is updated, passing the notice.
 */
public class RedDotManager extends Observable {

    private static final String TAG = "RedDotManager";
    static final String PREFS_NAME = "reddot_notices";

    private static final RedDotManager INSTANCE = new RedDotManager();

    private final Map<String, Notice> notices = new HashMap<>();
    private boolean loaded;

    public static RedDotManager getInstance() {
        return INSTANCE;
    }

    /**
     * Loads the saved notices; later calls do nothing.
     */
    public synchronized void init() {
        if (loaded) {
            return;
        }
        loaded = true;
        for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
            try {
                JSONObject json = new JSONObject(String.valueOf(entry.getValue()));
                Notice notice = new Notice(entry.getKey());
                notice.showRedDot = json.optBoolean("show");
                notice.dotFirst = json.optBoolean("dotFirst");
                notice.number = json.optInt("number");
                notices.put(entry.getKey(), notice);
            } catch (JSONException e) {
                Logger.e(TAG, "bad notice " + entry.getKey(), e);
            }
        }
    }

    /**
     * The notice under key (a new one with no dot and no count if none was stored); null for an
     * empty key.
     */
    public static Notice getNotice(String key) {
        return INSTANCE.get(key);
    }

    synchronized Notice get(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        init();
        Notice notice = notices.get(key);
        if (notice == null) {
            notice = new Notice(key);
            notices.put(key, notice);
        }
        return notice;
    }

    /**
     * Shows or hides the dot under key.
     */
    public void setRedDot(String key, boolean show) {
        Notice notice = getNotice(key);
        if (notice == null) {
            return;
        }
        synchronized (this) {
            notice.showRedDot = show;
        }
        updateNotice(key, notice, true);
    }

    /**
     * Stores notice under key and saves it; observers are told when notify is set.
     */
    public void updateNotice(String key, Notice notice, boolean notify) {
        if (TextUtils.isEmpty(key) || notice == null) {
            return;
        }
        synchronized (this) {
            notices.put(key, notice);
            JSONObject json = new JSONObject();
            try {
                json.put("show", notice.showRedDot);
                json.put("dotFirst", notice.dotFirst);
                json.put("number", notice.number);
            } catch (JSONException e) {
                // only booleans and ints are put
            }
            prefs().edit().putString(key, json.toString()).apply();
        }
        if (notify) {
            setChanged();
            notifyObservers(notice);
        }
    }

    private SharedPreferences prefs() {
        return AppEnvironment.getInstance().getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
