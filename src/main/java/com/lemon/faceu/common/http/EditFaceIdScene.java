/*
 * Asks the server to change the user's face id and reports the outcome through EditFaceIdListener.
 * start builds the parameters from the current account and the stored faceId, wraps them in an
 * HttpScene bound to the main looper, and submits it to the shared scene queue with this object as
 * listener. cancel withdraws it from that queue. Each server callback ends in one onResult call,
 * which carries the server's ret when there is one.
 */
package com.lemon.faceu.common.http;

import android.os.Looper;

import com.lemon.faceu.common.config.ApiEndpoints;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditFaceIdScene implements HttpScene.HttpSceneListener {
    static final String TAG = "HttpSceneEditFaceid";
    String faceId;

    EditFaceIdListener listener;

    public interface EditFaceIdListener {
        void onResult(boolean bSuccess, int ret);
    }

    public EditFaceIdScene(String faceId, EditFaceIdListener listener) {
        this.listener = listener;
        this.faceId = faceId;
    }

    public void start() {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", AppEnvironment.getInstance().getAccount().getUid());
        params.put("token", AppEnvironment.getInstance().getAccount().getToken());
        params.put("faceid", faceId);
        params.put("msgid", String.valueOf(AppEnvironment.getInstance().getAccount().getMsgId()));

        HttpScene scene = new HttpScene(ApiEndpoints.updateFaceIdUrl, params, Looper.getMainLooper());
        AppEnvironment.getInstance().getSceneQueue().execute(scene, this);
    }

    public void cancel() {
        AppEnvironment.getInstance().getSceneQueue().cancel(this);
    }

    @Override
    public void onSceneSuccess(HttpScene scene, JSONObject response) {
        try {
            // A missing or non-integer ret, or a missing errmsg, throws JSONException. That case
            // goes to onSceneFailed with a null body, so the listener gets ret -1.
            int ret = response.getInt("ret");
            Logger.i(TAG, "onSceneSuccess, ret:" + ret + ",errmsg:" + response.getString("errmsg"));
            if (ret == 0) {
                if (listener != null) {
                    listener.onResult(true, ret);
                }
            } else {
                if (listener != null) {
                    listener.onResult(false, ret);
                }
            }
        } catch (JSONException ex) {
            Logger.e(TAG, "failed, " + ex.getMessage());
            onSceneFailed(scene, null);
        }
    }

    @Override
    public void onSceneFailed(HttpScene scene, JSONObject response) {
        // -1 marks a failure with no response body. When there is a body, optInt yields 0 if ret
        // is absent.
        int ret = -1;
        if (response != null) {
            ret = response.optInt("ret");
        }
        Logger.i(TAG, "onSceneFailed, ret:" + ret);
        if (listener != null) {
            listener.onResult(false, ret);
        }
    }
}
