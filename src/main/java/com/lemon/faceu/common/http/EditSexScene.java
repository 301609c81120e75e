/*
 * Sends the user's sex as the figure field of a user-info update and reports success with the
 * value that was sent. start takes uid and token from the current account, posts them through an
 * HttpScene on the main looper via the shared scene queue, and cancel removes this listener's
 * scene from that queue.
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

public class EditSexScene implements HttpScene.HttpSceneListener {
    static final String TAG = "HttpSceneEditSexInfo";
    String sex;

    EditSexListener listener;

    public EditSexScene(String sex, EditSexListener listener) {
        this.listener = listener;
        this.sex = sex;
    }

    public void start() {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", AppEnvironment.getInstance().getAccount().getUid());
        params.put("token", AppEnvironment.getInstance().getAccount().getToken());
        params.put("figure", sex);

        HttpScene scene = new HttpScene(ApiEndpoints.setUserInfoUrl, params, Looper.getMainLooper());
        AppEnvironment.getInstance().getSceneQueue().execute(scene, this);
    }

    public void cancel() {
        AppEnvironment.getInstance().getSceneQueue().cancel(this);
    }

    @Override
    public void onSceneSuccess(HttpScene scene, JSONObject response) {
        try {
            // A non-zero ret is handled like a JSON error and folded into onSceneFailed, so the
            // listener never sees the server's code. It only gets false with a null sex.
            int ret = response.getInt("ret");
            Logger.i(TAG, "ret:" + ret + "|errmsg:" + response.getString("errmsg"));
            if (ret == 0) {
                if (listener != null) {
                    listener.onResult(true, sex);
                }
            } else {
                onSceneFailed(scene, null);
            }
        } catch (JSONException ex) {
            Logger.e(TAG, "getInt failed, " + ex.getMessage());
            onSceneFailed(scene, null);
        }
    }

    @Override
    public void onSceneFailed(HttpScene scene, JSONObject response) {
        // The response body is ignored, and every failure is reported as (false, null).
        if (listener != null) {
            listener.onResult(false, null);
        }
    }

    public interface EditSexListener {
        void onResult(boolean bSuccess, String sex);
    }
}
