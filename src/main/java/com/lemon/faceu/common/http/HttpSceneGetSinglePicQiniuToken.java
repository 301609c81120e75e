/*
 * Requests upload credentials for a single chat picture. start sends uid, token, message id and a
 * numeric type to the chat-picture upload endpoint and logs that the request has been queued. A
 * reply with ret 0 and a data string other than "0" is parsed as a JSON object, giving file name,
 * upload token and an optional URL for SinglePicQiniuTokenCallback. A "0" data value, a missing
 * field or any JSON error calls back with false and nulls. The log tag is the same as
 * HttpSceneGetQiniuToken's, so log lines from both classes appear under one name.
 */
package com.lemon.faceu.common.http;

import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.lemon.faceu.common.config.ApiEndpoints;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.sdk.utils.Logger;

public class HttpSceneGetSinglePicQiniuToken implements HttpScene.HttpSceneListener {
    final static String TAG = "HttpSceneGetQiniuToken";

    public interface SinglePicQiniuTokenCallback {
        void onQiniuToken(boolean succ, String filename, String qiniuToken, String url);
    }

    public HttpSceneGetSinglePicQiniuToken(int type, SinglePicQiniuTokenCallback callback) {
        this.callback = callback;
        this.type = type;
    }

    SinglePicQiniuTokenCallback callback;
    int type;

    public void start() {
        Map<String, Object> map = new HashMap<>();
        map.put("uid", AppEnvironment.getInstance().getAccount().getUid());
        map.put("token", AppEnvironment.getInstance().getAccount().getToken());
        map.put("msgid", String.valueOf(AppEnvironment.getInstance().getAccount().getMsgId()));
        // msgid and type are sent as strings, so type 3 becomes "3".
        map.put("type", String.valueOf(type));
        HttpScene scene = new HttpScene(ApiEndpoints.uploadChatPicUrl, map, Looper.getMainLooper());
        AppEnvironment.getInstance().getSceneQueue().execute(scene, this);
        // Logged after execute returns, so it marks queuing, not completion.
        Logger.i(TAG, "SinglePicSendProcessor, getQiniuToken start");
    }

    @Override
    public void onSceneSuccess(HttpScene scene, JSONObject resp) {
        try {
            int ret = resp.getInt("ret");
            String errmsg = resp.getString("errmsg");
            Logger.i(TAG, "ret:" + ret + "|errmsg:" + errmsg);
            if (ret == 0) {
                String data = resp.getString("data");
                // As in the other token requests, a data value of "0" means no token and leads to
                // failure.
                if (data != null && !data.equals("0")) {
                    JSONObject dataObj = new JSONObject(data);
                    String filename = dataObj.getString("filename");
                    String qiniuToken = dataObj.getString("qiniutoken");
                    // url becomes an empty string when missing, while filename and qiniutoken must
                    // be present.
                    String url = dataObj.optString("url");

                    if (null != callback) {
                        callback.onQiniuToken(true, filename, qiniuToken, url);
                    }
                } else {
                    onSceneFailed(scene, null);
                }
            }
        } catch (JSONException ex) {
            Logger.e(TAG, "getInt failed, " + ex.getMessage());
            // A data string that is not a JSON object also ends up here, reported with false and
            // null values.
            onSceneFailed(scene, null);
        }
    }

    @Override
    public void onSceneFailed(HttpScene scene, JSONObject resp) {
        if (null != callback) {
            callback.onQiniuToken(false, null, null, null);
        }
    }
}
