/*
 * Sends the signed-in account's uid, token and message id, plus the nickname held by the given
 * ContactInfo, to the user-info endpoint and reports a yes/no result through EditNickNameCallback.
 * start builds the request and queues it as an HttpScene with this object as its listener, and the
 * queue then calls onSceneSuccess or onSceneFailed. A reply counts as success only when its "ret"
 * field is 0, and only then is the nickname copied into the local account. A non-zero ret and
 * unparsable JSON both end in onSceneFailed, which reports false.
 */
package com.lemon.faceu.common.http;

import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.lemon.faceu.common.contact.ContactInfo;
import com.lemon.faceu.common.config.ApiEndpoints;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.sdk.utils.Logger;

/**
 * 修改用户昵称接口
 */
public class HttpSceneEditNickNameInfo implements HttpScene.HttpSceneListener {
    final static String TAG = "HttpSceneEditNickNameInfo";

    public HttpSceneEditNickNameInfo(ContactInfo user, EditNickNameCallback callback) {
        this.callback = callback;
        this.user = user;
    }

    public interface EditNickNameCallback {
        void onResult(boolean succ);
    }

    ContactInfo user;
    EditNickNameCallback callback;

    public void start() {
        Map<String, Object> map = new HashMap<>();
        map.put("uid", AppEnvironment.getInstance().getAccount().getUid());
        map.put("token", AppEnvironment.getInstance().getAccount().getToken());
        map.put("msgid", String.valueOf(AppEnvironment.getInstance().getAccount().getMsgId()));
        // The nickname is read from user here, at start time, so changes made to the ContactInfo
        // after construction but before start are what gets sent.
        map.put("nickname", user.getNickname());
        HttpScene scene = new HttpScene(ApiEndpoints.setUserInfoUrl, map, Looper.getMainLooper());
        AppEnvironment.getInstance().getSceneQueue().execute(scene, this);
    }

    public void cancel() {
        // Cancels by listener identity, matching the same object that start passed to execute.
        AppEnvironment.getInstance().getSceneQueue().cancel(this);
    }

    @Override
    public void onSceneSuccess(HttpScene scene, JSONObject resp) {
        try {
            int ret = resp.getInt("ret");
            // getString throws if "errmsg" is missing, so a reply without it is treated as a
            // failure even when ret is 0.
            String errmsg = resp.getString("errmsg");
            Logger.i(TAG, "ret:" + ret + "|errmsg:" + errmsg);
            if (ret == 0) {
                if (callback != null) {
                    // Copies the same nickname that start sent, read again from user rather than
                    // from the reply.
                    AppEnvironment.getInstance().getAccount().setNickname(user.getNickname());
                    callback.onResult(true);
                }
            } else {
                // Passes null as the reply, so the failure path never sees the server's errmsg.
                onSceneFailed(scene, null);
            }
        } catch (JSONException ex) {
            Logger.e(TAG, "getInt failed, " + ex.getMessage());
            onSceneFailed(scene, null);
        }
    }

    @Override
    public void onSceneFailed(HttpScene scene, JSONObject resp) {
        if (null != callback) {
            callback.onResult(false);
        }
    }
}
