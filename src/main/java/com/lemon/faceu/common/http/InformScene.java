/*
 * Files a report against a target user. The constructor fills the parameter map from the current
 * account, business type, report type and target uid. setFeedId optionally adds an inform_data
 * object holding a feed id, and it must come before start, which copies the map into an HttpScene
 * for the complaint endpoint and queues it with this object as listener. Server results reach
 * InformListener only as a boolean.
 */
package com.lemon.faceu.common.http;

import android.os.Looper;

import com.lemon.faceu.common.config.ApiEndpoints;
import com.lemon.faceu.common.core.AppEnvironment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 举报接口
 */
public class InformScene implements HttpScene.HttpSceneListener {

    InformListener listener;

    Map<String, Object> params = new HashMap<>();

    JSONObject informData;

    /**
     * @param targetUid 被举报人
     */
    public InformScene(InformListener listener, int businessType, int informType, String targetUid) {
        this.listener = listener;
        params.put("uid", AppEnvironment.getInstance().getAccount().getUid());
        params.put("token", AppEnvironment.getInstance().getAccount().getToken());
        params.put("business_type", businessType);
        params.put("inform_type", informType);
        params.put("target_uid", targetUid);
    }

    public void setFeedId(String feedId) {
        // Each call replaces informData with a new object, so only the last feed id is sent.
        informData = new JSONObject();
        try {
            informData.put("feed_id", feedId);
            params.put("inform_data", informData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void start() {
        HttpScene scene = new HttpScene(ApiEndpoints.complaintUrl, params, Looper.getMainLooper());
        AppEnvironment.getInstance().getSceneQueue().execute(scene, this);
    }

    @Override
    public void onSceneSuccess(HttpScene scene, JSONObject response) {
        notifyResult(true);
    }

    @Override
    public void onSceneFailed(HttpScene scene, JSONObject response) {
        notifyResult(false);
    }

    void notifyResult(boolean bSuccess) {
        if (listener != null)
            listener.onResult(bSuccess);
    }


    public interface InformListener {
        void onResult(boolean bSuccess);
    }
}
