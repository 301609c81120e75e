/*
 * Fetches a page of audio entries of a given type from the second music endpoint and builds
 * AudioItem objects field by field for AudioListV2Callback. start sends uid, token, type and page;
 * category is not sent but is stamped onto every parsed item. The reply's "ret" is not read here,
 * so any reply that reaches onSceneSuccess with a parsable data.music array is treated as a
 * success. A JSON error or a failed scene gives the callback null, while an empty array gives an
 * empty list.
 */
package com.lemon.faceu.common.http;

import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.lemon.faceu.common.config.ApiEndpoints;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.storage.AudioItem;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

public class HttpSceneGetAudioListInfoV2 implements HttpScene.HttpSceneListener {
    final static String TAG = "HttpSceneGetAudioListInfoV2";

    public HttpSceneGetAudioListInfoV2(String source, String category, int type, int page, AudioListV2Callback callback) {
        this.callback = callback;

        this.source = source;
        this.category = category;
        this.type = type;
        this.page = page;
    }

    public interface AudioListV2Callback {
        void onAudioList(List<AudioItem> audioList);
    }

    AudioListV2Callback callback;
    String source;
    String category;

    int type;
    int page;

    public void start() {
        Map<String, Object> map = new HashMap<>();
        map.put("uid", AppEnvironment.getInstance().getAccount().getUid());
        map.put("token", AppEnvironment.getInstance().getAccount().getToken());
        map.put("type", type);
        map.put("page", page);
        HttpScene scene = new HttpScene(ApiEndpoints.musicV2Url, map, Looper.getMainLooper());
        AppEnvironment.getInstance().getSceneQueue().execute(scene, this);
    }

    @Override
    public void onSceneSuccess(HttpScene scene, JSONObject resp) {
        try {
            // As in the first version, the reply is parsed only when there is a callback to
            // receive it.
            if (callback != null) {
                JSONObject data = resp.getJSONObject("data");
                JSONArray musicArray = data.getJSONArray("music");
                List<AudioItem> audioList = new ArrayList<AudioItem>();
                if (musicArray.length() == 0){
                    callback.onAudioList(audioList);
                } else {
                    for(int i = 0; i < musicArray.length(); i ++) {
                        JSONObject musicObject = musicArray.getJSONObject(i);
                        AudioItem item = new AudioItem();
                        // The id arrives as a string under "i" and is turned into a number by
                        // StringUtils.parseNumber, while "n" and "f" supply the name and file
                        // name.
                        item.setId(StringUtils.parseNumber(musicObject.getString("i")));
                        item.setName(musicObject.getString("n"));
                        item.setFileName(musicObject.getString("f"));
                        // category comes from the constructor argument, not the reply, so all
                        // items from one request share it.
                        item.setCategory(category);
                        // Every new item starts with status 0 and an empty local path; for
                        // example, an element {"i":"12","n":"Rain","f":"rain.mp3"} becomes an item
                        // with the id parsed from "12", name "Rain" and file name "rain.mp3".
                        item.setStatus(0);
                        item.setLocalPath("");
                        audioList.add(item);
                    }
                    callback.onAudioList(audioList);
                }
            }
            Logger.i(TAG, "get audio list success");
        } catch (JSONException ex) {
            Logger.e(TAG, "failed, " + ex.getMessage());
            // Items parsed before the error are dropped, and the callback receives null.
            onSceneFailed(scene, resp);
        }
    }

    @Override
    public void onSceneFailed(HttpScene scene, JSONObject resp) {
        Logger.i(TAG, "get audio info failed");
        if (null != callback) {
            callback.onAudioList(null);
        }
    }
}
