/*
 * Requests the emoji catalogue layout from the server and parses it into EmojiFlavor objects with
 * their groups, but without sticker lists. start() posts the account's uid, token and stored
 * version. The response reaches the callback either as a "no change" result or as the full layout.
 * Parse errors and mismatched arrays end in onFailed.
 */
package com.draletro.beauty.emoji;

import com.lemon.faceu.common.config.ApiEndpoints;
import com.lemon.faceu.common.http.HttpScene;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.lemon.faceu.common.core.AppEnvironment;

public class EmojiStructRequest implements HttpScene.HttpSceneListener {

    static final String TAG = "HttpSceneGetEmojiStructInfo";

    public interface StructLoadCallback {
        public void onStructLoaded(int version, String urlPrefix, EmojiManager.EmojiFlavor[] flavors, String background);
        public void onFailed();
    }

    StructLoadCallback callback;

    public EmojiStructRequest(StructLoadCallback callback) {
        this.callback = callback;
    }

    public void start() {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("uid", AppEnvironment.getInstance().getAccount().getUid());
        param.put("token", AppEnvironment.getInstance().getAccount().getToken());
        // This is the stored version under key 20021, sent as a string; it is 0 when no catalogue
        // is cached.
        param.put("stickervr", String.valueOf(AppEnvironment.getInstance().getAccount().getConfig().getInt(20021, 0)));

        HttpScene httpScene = new HttpScene(ApiEndpoints.onlineIndexUrl, param, null);
        AppEnvironment.getInstance().getHttpSceneManager().execute(httpScene, this);
    }

    @Override
    public void onSceneSuccess(HttpScene httpScene, JSONObject jsonObject) {
        // The stored version is read when the response arrives, not when the request was made.
        int curVer = AppEnvironment.getInstance().getAccount().getConfig().getInt(20021, 0);

        try {
            JSONObject data = jsonObject.getJSONObject("data");
            JSONObject stickerObj = data.getJSONObject("sticker");
            int newVer = StringUtils.parseIntOrDefault(stickerObj.getString("stickervr"), 0);
            if (newVer == curVer) {
                Logger.i(TAG, "dont need update, newVer: %d, curVer: %d", newVer, curVer);
                // An unchanged version is reported with null layout fields; EmojiManager sees a
                // version equal to its own and only records the check time.
                callback.onStructLoaded(curVer, null, null, null);
                return;
            }

            String urlPrefix = stickerObj.getString("urlpre");
            // Only the first background entry is kept.
            String background = stickerObj.getJSONArray("background").getString(0);

            JSONArray firstArr = stickerObj.getJSONArray("first");
            Logger.d(TAG, "first array length: " + firstArr.length());
            // "first" lists the flavors; each flavor's groups come from "second" at the same
            // index.
            EmojiManager.EmojiFlavor[] flavors = new EmojiManager.EmojiFlavor[firstArr.length()];
            for (int idx = 0; idx < firstArr.length(); ++idx) {
                JSONObject firstObj = firstArr.getJSONObject(idx);

                flavors[idx] = new EmojiManager.EmojiFlavor();
                flavors[idx].flavorId = StringUtils.parseInt(firstObj.getString("i"));
                flavors[idx].name = firstObj.getString("n");
                flavors[idx].previewUrl = firstObj.getString("p");
            }

            JSONArray secondArr = stickerObj.getJSONArray("second");
            // Each flavor needs exactly one group array, so a length mismatch fails the whole
            // response.
            if (firstArr.length() != secondArr.length()) {
                Logger.e(TAG, "firstLen: %d, secondLen: %d", firstArr.length(), secondArr.length());
                onSceneFailed(httpScene, null);
                return;
            }

            for (int flavorIdx = 0; flavorIdx < secondArr.length(); ++flavorIdx) {
                JSONArray groupArr = secondArr.getJSONArray(flavorIdx);
                flavors[flavorIdx].groups = new EmojiManager.EmojiGroup[groupArr.length()];
                for (int groupIdx = 0; groupIdx < groupArr.length(); ++groupIdx) {
                    // stickerIds stays null here; EmojiManager copies cached ids into it or
                    // EmojiGroupRequest fills it.
                    flavors[flavorIdx].groups[groupIdx] = new EmojiManager.EmojiGroup();

                    EmojiManager.EmojiGroup group = flavors[flavorIdx].groups[groupIdx];
                    JSONObject groupObj = groupArr.getJSONObject(groupIdx);
                    group.groupId = StringUtils.parseInt(groupObj.getString("i"));
                    group.version = StringUtils.parseInt(groupObj.getString("v"));
                    group.name = groupObj.getString("n");
                    group.previewUrl = groupObj.getString("p");
                }
            }

            // Reports newVer rather than curVer, so EmojiManager stores the server's version once
            // the groups load.
            callback.onStructLoaded(newVer, urlPrefix, flavors, background);
        } catch (JSONException e) {
            Logger.e(TAG, "parse emoji struct info failed, " + e.getMessage());
            onSceneFailed(httpScene, null);
        }
    }

    @Override
    public void onSceneFailed(HttpScene httpScene, JSONObject jsonObject) {
        callback.onFailed();
    }
}
