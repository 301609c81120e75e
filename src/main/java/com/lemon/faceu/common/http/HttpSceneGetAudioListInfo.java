/*
 * Fetches one page of the audio list from the music endpoint and turns the reply into AudioItem
 * objects for AudioListCallback. start sends uid, token and the page number and queues the request
 * with this object as its listener. A reply with ret 0 must carry data.urlpre and a data.music
 * array, and each array element is handed whole to the AudioItem constructor. A non-zero ret or a
 * JSON error reaches the callback as an empty prefix and a null list, so callers can tell an empty
 * page (an empty list) from a failure (null).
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

public class HttpSceneGetAudioListInfo implements HttpScene.HttpSceneListener {
    final static String TAG = "HttpSceneGetAudioListInfo";

    public HttpSceneGetAudioListInfo(int page, AudioListCallback callback) {
        this.callback = callback;
        this.page = page;
    }

    public interface AudioListCallback {
        void onAudioList(String urlPrefix, List<AudioItem> audioList);
    }

    AudioListCallback callback;
    int page;

    public void start() {
        Map<String, Object> map = new HashMap<>();
        map.put("uid", AppEnvironment.getInstance().getAccount().getUid());
        map.put("token", AppEnvironment.getInstance().getAccount().getToken());
        // page is sent as an int, not converted to a string like the credential fields in other
        // requests.
        map.put("page", page);
        HttpScene scene = new HttpScene(ApiEndpoints.musicUrl, map, Looper.getMainLooper());
        AppEnvironment.getInstance().getSceneQueue().execute(scene, this);
    }

    @Override
    public void onSceneSuccess(HttpScene scene, JSONObject resp) {
        try {
            int ret = resp.getInt("ret");
            String errmsg = resp.getString("errmsg");
            Logger.i(TAG, "ret:" + ret + "|errmsg:" + errmsg);
            if (ret == 0) {
                // Parsing happens only when a callback exists, so with no callback the reply is
                // checked only for ret and errmsg.
                if (callback != null) {
                    JSONObject data = resp.getJSONObject("data");
                    String urlPrefix = data.getString("urlpre");
                    JSONArray musicArray = data.getJSONArray("music");
                    List<AudioItem> audioList = new ArrayList<AudioItem>();
                    // Both branches call back with the same list object; an empty music array
                    // yields an empty, non-null list alongside the prefix.
                    if (musicArray.length() == 0){
                        callback.onAudioList(urlPrefix, audioList);
                    } else {
                        for(int i = 0; i < musicArray.length(); i ++) {
                            JSONObject musicObject = musicArray.getJSONObject(i);
                            // Items are added in array order, so audioList keeps the server's
                            // ordering.
                            audioList.add(new AudioItem(musicObject));
                        }
                        callback.onAudioList(urlPrefix, audioList);
                    }
                }
                Logger.i(TAG, "get audio list success");
            } else {
                onSceneFailed(scene, resp);
            }
        } catch (JSONException ex) {
            Logger.e(TAG, "failed, " + ex.getMessage());
            // A JSON error after some items were parsed still discards them: the callback gets
            // null, never a partial list.
            onSceneFailed(scene, resp);
        }
    }

    @Override
    public void onSceneFailed(HttpScene scene, JSONObject resp) {
        Logger.i(TAG, "get audio info failed");
        if (null != callback) {
            callback.onAudioList("",null);
        }
    }
}
