/*
 * Sends one recorded video, with optional picture and filter, to a list of friends through the
 * queued scene manager under the "video_chat" queue. The server's data object lists a chat id for
 * each friend who received it and a code and chat id for each one who did not, and handleResult
 * turns those lists into two maps for the StatsCallback. A failure whose ret is 4010 still carries
 * that data and is handled in the same way. Any other failure, or a reply that cannot be parsed,
 * reports every friend as failed.
 */
package com.lemon.faceu.common.http;

import android.support.annotation.NonNull;
import android.util.Pair;

import com.lemon.faceu.common.push.PushService;
import com.lemon.faceu.common.config.ApiEndpoints;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoSendScene implements HttpScene.HttpSceneListener {
    static final String TAG = "HttpSceneSendVideoMessage";
    List<String> friendIds;
    PushService.StatsCallback callback;
    String videoPath;
    String pictureFile;
    String filterId;
    long videoTime;

    /**
     * friendIds must be non-null, because start and onSceneFailed both iterate over it.
     */
    public VideoSendScene(String videoPath, String pictureFile, String filterId, long videoTime, List<String> friendIds, PushService.StatsCallback callback) {
        this.videoPath = videoPath;
        this.pictureFile = pictureFile;
        this.filterId = filterId;
        this.videoTime = videoTime;
        this.friendIds = friendIds;
        this.callback = callback;
    }

    public void start() {
        Map<String, Object> requestMap = new HashMap();
        requestMap.put("uid", AppEnvironment.getInstance().getAccount().getUid());
        requestMap.put("token", AppEnvironment.getInstance().getAccount().getToken());
        requestMap.put("vfile", this.videoPath);
        requestMap.put("pfile", StringUtils.nullToEmpty(this.pictureFile));
        requestMap.put("filterid", StringUtils.nullToEmpty(this.filterId));
        requestMap.put("videotime", String.valueOf(this.videoTime));

        // Friend ids go into a JSON array under frdlist, not as separate parameters.
        JSONArray friendArray = new JSONArray();
        for (int i = 0; i < this.friendIds.size(); i++) {
            friendArray.put(this.friendIds.get(i));
        }
        requestMap.put("frdlist", friendArray);

        HttpScene httpScene = new HttpScene(ApiEndpoints.videoChatSingleUrl, requestMap, null);
        AppEnvironment.getInstance().getQueuedSceneManager().enqueue(httpScene, "video_chat", this, null);
    }

    @Override
    public void onSceneSuccess(HttpScene httpScene, JSONObject resp) {
        try {
            handleResult(resp);
        } catch (JSONException e) {
            Logger.e(TAG, "parse data failed, " + e.getMessage());
            // A parse error means handleResult stopped before calling the callback, so the whole
            // send is reported as failed instead of partly succeeded.
            onSceneFailed(httpScene, null);
        }
    }

    @Override
    public void onSceneFailed(HttpScene httpScene, JSONObject resp) {
        try {
            // A 4010 response still carries a result and is handled like a success.
            if (resp != null) {
                if (resp.getInt("ret") == 4010) {
                    handleResult(resp);
                    return;
                }
            }
        } catch (JSONException e) {
            // This also catches a 4010 response whose data cannot be parsed, which then falls
            // through to the all-failed report below.
            Logger.e(TAG, "parse data failed");
        }
        Logger.e(TAG, "video send failed, videoUrl: %s", this.videoPath);
        if (this.callback != null) {
            // For example, friends "a" and "b" give {a: (0, 0), b: (0, 0)}, reported with success
            // false, time 0 and a null success map.
            Map<String, Pair<Integer, Long>> failedUids = new HashMap();
            for (String uid : this.friendIds) {
                failedUids.put(uid, new Pair(Integer.valueOf(0), Long.valueOf(0)));
            }
            this.callback.onStatsLoaded(false, 0, null, failedUids);
        }
    }

    void handleResult(@NonNull JSONObject resp) throws JSONException {
        JSONObject dataObj = resp.getJSONObject("data");
        Map<String, Long> statsIds = new HashMap();
        Map<String, Pair<Integer, Long>> failedIds = new HashMap();

        // optLong gives 0 when chattime is absent.
        long updateTime = dataObj.optLong("chattime");

        JSONArray successArray = dataObj.optJSONArray("chatid");
        for (int i = 0; successArray != null && i < successArray.length(); i++) {
            // getString and getLong throw on an entry that lacks uid or chatid, which abandons the
            // whole result, and the callers then report every friend as failed.
            JSONObject successObj = successArray.getJSONObject(i);
            String uid = successObj.getString("uid");
            long statsId = successObj.getLong("chatid");
            statsIds.put(uid, Long.valueOf(statsId));

            // A chatvr of 4 on a recipient updates that contact's stored chat version, the same
            // rule the offline sender applies.
            int chatVr = StringUtils.parseInt(successObj.optString("chatvr"));
            if (4 == chatVr) {
                AppEnvironment.getInstance().getAccount().getContactStorage().updateChatVersion(uid, chatVr);
            }
        }

        JSONArray failArray = dataObj.optJSONArray("failuser");
        for (int i = 0; failArray != null && i < failArray.length(); i++) {
            JSONObject uidObj = failArray.getJSONObject(i);
            String uid = uidObj.getString("uid");
            int code = uidObj.getInt("code");
            long statsId = uidObj.getLong("chatid");
            // Each failed recipient maps to a pair of its server code and chat id; a friend that
            // is in neither array appears in neither map.
            failedIds.put(uid, new Pair(Integer.valueOf(code), Long.valueOf(statsId)));
        }

        if (this.callback != null) {
            this.callback.onStatsLoaded(true, updateTime, statsIds, failedIds);
        }
    }
}
