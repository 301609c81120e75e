/*
 * Sends requests that must survive being offline. Each request is first stored with MessagePack in
 * scene storage under type 2, then sent, and a ResendListener updates the stored record from the
 * outcome: it deletes the record on success, or sets its status to 0 and raises its retry count on
 * failure. resendFailedScenes walks the stored records. It deletes those that failed too often or
 * cannot be unpacked, resends the rest and marks them with status 1 so later passes skip them
 * while they are in flight. It runs on a database-priority task when asked or when a network-state
 * event reports a non-zero state.
 */
package com.lemon.faceu.common.http;

import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.event.NetworkStateEvent;
import com.lemon.faceu.common.storage.SceneRecord;
import com.lemon.faceu.sdk.event.Event;
import com.lemon.faceu.sdk.event.EventListener;
import com.lemon.faceu.sdk.task.TaskExecutor;
import com.lemon.faceu.sdk.task.pool.ThreadPriority;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.msgpack.MessagePack;
import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

public class OfflineSceneSender extends EventListener {
    static final String TAG = "InaudiblySceneSender";

    @Message
    public static class SceneMessage {
        @Index(1)
        public String dataJson;
        @Index(0)
        public String userId;
        @Index(2)
        public String url;
    }

    /**
     * Holds the id of the stored record so the request outcome can update it; -1 means the request
     * was never stored.
     */
    static class ResendListener implements HttpScene.HttpSceneListener {
        JSONObject extra;
        long sceneId = -1;

        public ResendListener(long id, JSONObject extra) {
            this.sceneId = id;
            this.extra = extra;
        }

        @Override
        public void onSceneSuccess(HttpScene scene, JSONObject resp) {
            if (-1 != this.sceneId) {
                JSONObject dataObj = resp.optJSONObject("data");
                // extra is the request JSON itself, so fuid here is a request parameter naming the
                // contact.
                String userName = this.extra == null ? null : this.extra.optString("fuid");
                if (!(dataObj == null || StringUtils.isNullOrEmpty(userName))) {
                    int chatVr = StringUtils.parseInt(dataObj.optString("chatvr"));
                    // For example, a chatvr of "4" parses to 4 and updates that contact's chat
                    // version; any other value leaves it unchanged.
                    if (4 == chatVr) {
                        AppEnvironment.getInstance().getAccount().getContactStorage().updateChatVersion(userName, chatVr);
                    }
                }
                AppEnvironment.getInstance().getAccount().getSceneStorage().deleteScene(this.sceneId);
            }
        }

        @Override
        public void onSceneFailed(HttpScene scene, JSONObject resp) {
            // Status 0 makes the record eligible for the next resend pass, and the raised retry
            // count moves it toward the drop limit.
            SceneRecord bean = AppEnvironment.getInstance().getAccount().getSceneStorage().getScene(this.sceneId);
            bean.setStatus(0);
            bean.setRetryCount(bean.getRetryCount() + 1);
            AppEnvironment.getInstance().getAccount().getSceneStorage().updateScene(bean, 24);
        }
    }

    public void resendFailedScenesAsync() {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                OfflineSceneSender.this.resendFailedScenes();
            }
        }, "resend_failed_scene", ThreadPriority.DATABASE);
    }

    /**
     * Copies the non-null parameters into JSON, stores the request, then sends it; the put calls
     * sit inside one try block, so a put failure skips the remaining keys.
     */
    public void sendRequest(String url, String userId, Map<String, Object> paramMap) {
        long sceneId;
        SceneMessage message = new SceneMessage();
        message.url = url;
        message.userId = userId;
        JSONObject reqData = new JSONObject();
        try {
            for (String key : paramMap.keySet()) {
                Object value = paramMap.get(key);
                if (value != null) {
                    reqData.put(key, value);
                }
            }
        } catch (JSONException e) {
            Logger.e(TAG, "copy data failed: " + e.getMessage());
        }
        message.dataJson = reqData.toString();
        try {
            byte[] msgBytes = new MessagePack().write(message);
            sceneId = AppEnvironment.getInstance().getAccount().getSceneStorage().insertScene(2, msgBytes, 1);
        } catch (Exception e) {
            // If storing fails, the request is still sent once, but with id -1 it cannot be
            // retried.
            sceneId = -1;
            Logger.e(TAG, "save scene failed, " + e.getMessage());
        }
        sendRequest(message.url, message.userId, reqData, sceneId);
    }

    void sendRequest(String url, String userId, JSONObject reqData, long dbid) {
        // No looper is given here, unlike the main-looper scenes elsewhere.
        AppEnvironment.getInstance().getHttpSceneManager().execute(new HttpScene(url, reqData, null), new ResendListener(dbid, reqData));
    }

    void resendFailedScenes() {
        List<Long> failedIds = AppEnvironment.getInstance().getAccount().getSceneStorage().getSceneIdsByType(2);
        for (int i = 0; i < failedIds.size(); i++) {
            SceneRecord sceneTbl = AppEnvironment.getInstance().getAccount().getSceneStorage().getScene(failedIds.get(i).longValue());
            // Scenes that have failed more than three times are dropped.
            if (sceneTbl.getRetryCount() > 3) {
                AppEnvironment.getInstance().getAccount().getSceneStorage().deleteScene(failedIds.get(i).longValue());
            } else if (sceneTbl.getStatus() != 1) {
                SceneMessage message = null;
                JSONObject data = null;
                try {
                    // A MessagePack failure leaves message null, and that record is deleted below.
                    message = new MessagePack().read(sceneTbl.getData(), SceneMessage.class);
                    data = new JSONObject(message.dataJson);
                } catch (Exception e) {
                    Logger.e(TAG, "deserialize failed, " + e.getMessage());
                }
                if (message == null) {
                    AppEnvironment.getInstance().getAccount().getSceneStorage().deleteScene(failedIds.get(i).longValue());
                } else {
                    sendRequest(message.url, message.userId, data, failedIds.get(i).longValue());
                    // Status 1 marks the record as sent; only a failure callback sets it back to
                    // 0.
                    AppEnvironment.getInstance().getAccount().getSceneStorage().updateStatus(failedIds.get(i).longValue(), 1);
                }
            }
        }
    }

    @Override
    public boolean onEvent(Event event) {
        // The event is assumed to be a NetworkStateEvent, and any non-zero state triggers a resend
        // pass off the calling thread.
        if (((NetworkStateEvent) event).state != 0) {
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    OfflineSceneSender.this.resendFailedScenes();
                }
            }, "resend_failed_scene", ThreadPriority.DATABASE);
        }
        return false;
    }
}
