/*
 * Keeps one effect package in memory and in the app settings and refreshes it from the server. The
 * constructor restores the cached reply, and refresh() queues an HttpScene with this object as its
 * listener. onSceneSuccess then parses the reply, records new or changed items in the effect
 * store, copies each item's stored status and folder, persists the raw data and the fetch time,
 * and tells the callback. The loading flag is shared by refresh and both scene callbacks, and the
 * sticker field is replaced only by a reply that parsed.
 */
package com.draletro.beauty.effect3;

import android.os.Looper;

import com.lemon.faceu.common.config.ApiEndpoints;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.effect.EffectGroup;
import com.lemon.faceu.common.effect.EffectInfo;
import com.lemon.faceu.common.effect.EffectItem;
import com.lemon.faceu.common.http.HttpScene;
import com.lemon.faceu.common.storage.EffectData;
import com.lemon.faceu.common.storage.EffectStorage;
import com.lemon.faceu.common.storage.SettingStore;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches the effect package from the server (ApiEndpoints.beautyFilterUrl) through the app's
 * scene queue, keeps the reply's data in the app settings, and enters every item in the effect
 * store so the downloaders find it (a new item, or one whose version changed, waits to be
 * downloaded). The package's items carry the status and folder the store holds for them.
 *
 * The reply's data: {url_prefix, groups:[{key_id, name, default_id, items:[{id, type, version,
 * name, display_name, icon, zip, extra}]}]}.
 */
public class StickerLoaderImpl implements StickerLoader, HttpScene.HttpSceneListener {

    static final String TAG = "StickerLoaderImpl";

    /**
     * Key in the app settings for the raw "data" object of the last reply that parsed; the
     * constructor rebuilds the package from it.
     */
    static final String KEY_PACKAGE = "effect_package_data";

    /**
     * The account's record of the last fetch (ms); set to 0 to have the next refresh fetch (the
     * login handler and EffectSubCore.clear do).
     */
    static final int KEY_PACKAGE_TIME = 20205;

    String url = ApiEndpoints.beautyFilterUrl;

    private EffectGroup sticker;
    private LoadCallback callback;
    /**
     * Set when a fetch is queued and cleared by either scene callback; while it is set, refresh
     * returns at once, so a second request during a fetch is dropped rather than queued.
     */
    private boolean loading;

    public StickerLoaderImpl() {
        // The empty default means nothing was cached, and sticker stays null until a fetch
        // succeeds.
        String stored = settings().getString(KEY_PACKAGE, "");
        if (!StringUtils.isNullOrEmpty(stored)) {
            try {
                sticker = parse(new JSONObject(stored));
                // The cached JSON has no download status or folder, so these are read from the
                // effect store again on each start.
                readStored(sticker);
            } catch (JSONException e) {
                // parse throws before the assignment completes, so an unreadable cache leaves
                // sticker null.
                Logger.e(TAG, "stored package unreadable: %s", e.getMessage());
            }
        }
    }

    private static SettingStore settings() {
        return AppEnvironment.getInstance().getAppSettings();
    }

    @Override
    public EffectGroup getSticker() {
        return sticker;
    }

    @Override
    public void setLoadCallback(LoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void refresh(boolean force, long intervalMs) {
        if (loading) {
            return;
        }
        long last = AppEnvironment.getInstance().getAccount().getStorage().getLong(KEY_PACKAGE_TIME, 0L);
        // Example: with intervalMs 3600000 and a last fetch 1000000 ms ago, 1000000 < 3600000, so
        // nothing is fetched; when the record is 0 (never fetched or reset), the difference is the
        // whole current time and a fetch follows.
        if (!force && System.currentTimeMillis() - last < intervalMs) {
            Logger.i(TAG, "package fetched %d ms ago, not due", System.currentTimeMillis() - last);
            return;
        }
        // Set before the scene is queued, so a refresh that comes before the reply returns early.
        loading = true;
        Map<String, Object> params = new HashMap<>();
        params.put("uid", AppEnvironment.getInstance().getAccount().getUid());
        params.put("token", AppEnvironment.getInstance().getAccount().getToken());
        AppEnvironment.getInstance().getSceneQueue().execute(new HttpScene(url, params, Looper.getMainLooper()), this);
    }

    @Override
    public void onSceneSuccess(HttpScene scene, JSONObject response) {
        EffectGroup group;
        JSONObject data;
        try {
            // A reply without a "data" object throws here and is handled like a failed fetch.
            data = response.getJSONObject("data");
            group = parse(data);
        } catch (JSONException e) {
            Logger.e(TAG, "package reply unreadable: %s", e.getMessage());
            // The error code the callback gets then comes from the reply's "ret" field, or -1 when
            // it has none.
            onSceneFailed(scene, response);
            return;
        }
        loading = false;
        // storeItems runs before readStored, so items just entered in the store pick up the
        // store's status for them.
        storeItems(group);
        readStored(group);
        settings().setString(KEY_PACKAGE, data.toString());
        // The time is written only after a successful parse, so a failed fetch is retried on the
        // next refresh whatever the interval.
        AppEnvironment.getInstance().getAccount().getStorage().setLong(KEY_PACKAGE_TIME, System.currentTimeMillis());
        sticker = group;
        if (callback != null) {
            callback.onLoaded(group);
        }
    }

    @Override
    public void onSceneFailed(HttpScene scene, JSONObject response) {
        loading = false;
        // A null response, or one without "ret", gives -1.
        int code = response == null ? -1 : response.optInt("ret", -1);
        Logger.e(TAG, "fetch package failed, ret %d", code);
        if (callback != null) {
            callback.onFailed(code);
        }
    }

    /**
     * Fields read with get* are required, and a missing one fails the whole parse; fields read
     * with opt* become "" (or 0 for the group type) when absent.
     */
    static EffectGroup parse(JSONObject data) throws JSONException {
        JSONArray groups = data.getJSONArray("groups");
        List<EffectInfo> infos = new ArrayList<>();
        for (int i = 0; i < groups.length(); i++) {
            JSONObject g = groups.getJSONObject(i);
            JSONArray items = g.getJSONArray("items");
            List<EffectItem> itemList = new ArrayList<>();
            for (int j = 0; j < items.length(); j++) {
                JSONObject it = items.getJSONObject(j);
                EffectItem item = new EffectItem();
                item.setEffectId(it.getLong("id"));
                item.setType(it.getInt("type"));
                item.setVersion(it.getInt("version"));
                item.name = it.optString("name");
                item.setDisplayName(it.optString("display_name"));
                item.iconUrl = it.optString("icon");
                item.setZipName(it.optString("zip"));
                item.setExtra(it.optString("extra"));
                itemList.add(item);
            }
            EffectInfo info = new EffectInfo(g.getLong("key_id"), g.optString("name"), g.getLong("default_id"), itemList);
            info.groupType = g.optInt("type");
            infos.add(info);
        }
        return new EffectGroup(data.getString("url_prefix"), infos);
    }

    private static void storeItems(EffectGroup group) {
        EffectStorage storage = AppEnvironment.getInstance().getEffectStorage();
        List<EffectData> changed = new ArrayList<>();
        for (EffectInfo info : group.getEffectInfos()) {
            for (EffectItem item : info.getItemList()) {
                EffectData stored = storage.queryById((int) item.getEffectId());
                // Example: with version 3 stored and version 4 in the reply, the item is
                // rewritten; an unchanged version leaves the stored record, and so its download
                // state, untouched.
                if (stored == null || stored.getVersion() != item.getVersion()) {
                    changed.add(new EffectData((int) item.getEffectId(), item.getType(), item.getVersion(), item.getZipName()));
                }
            }
        }
        for (EffectData data : changed) {
            storage.update(data);
        }
    }

    /**
     * Gives the items the download status and unpacked folder the effect store holds for them, if
     * any.
     */
    private static void readStored(EffectGroup group) {
        for (EffectInfo info : group.getEffectInfos()) {
            for (EffectItem item : info.getItemList()) {
                // Items the store does not know keep the status and path they were parsed with.
                EffectItem stored = AppEnvironment.getInstance().getEffectStorage().getEffectItem(item.getEffectId());
                if (stored != null) {
                    item.setStatus(stored.getStatus());
                    item.setFilePath(stored.getFilePath());
                }
            }
        }
    }
}
