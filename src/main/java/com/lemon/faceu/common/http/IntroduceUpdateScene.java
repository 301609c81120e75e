/*
 * Uploads the user's profile introduction, meaning location, picture, video, video length and a
 * status value, together with the account uid and token. start sends the request through the
 * shared scene manager and registers this object as the callback. A successful reply is read from
 * its data object and passed to the listener. A reply that cannot be parsed is routed through
 * onSceneFailed, so the listener sees the same result as for a network failure. clearListener lets
 * a caller stop receiving results without cancelling the request.
 */
package com.lemon.faceu.common.http;

import android.os.Looper;

import com.lemon.faceu.common.config.ApiEndpoints;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IntroduceUpdateScene implements HttpScene.HttpSceneListener {
    static final String TAG = "HttpSceneUpdateIntroduce";
    UpdateListener listener;
    String mPicUrl;
    String videoPath;
    double latitude;
    double longitude;
    int status;
    int videoTime;

    public interface UpdateListener {
        void onResult(boolean success, String picUrl, String videoUrl);
    }

    /**
     * Stores the inputs as given; nothing is sent until start is called.
     */
    public IntroduceUpdateScene(double latitude, double longitude, String picUrl, String videoPath, int status, int videoTime, UpdateListener updateListener) {
        this.listener = updateListener;
        this.latitude = latitude;
        this.longitude = longitude;
        this.mPicUrl = picUrl;
        this.videoPath = videoPath;
        this.status = status;
        this.videoTime = videoTime;
    }

    public void start() {
        // Numbers are sent as strings and null paths become empty strings, so every parameter is
        // present in the request.
        Map<String, Object> requestMap = new HashMap();
        requestMap.put("uid", AppEnvironment.getInstance().getAccount().getUid());
        requestMap.put("token", AppEnvironment.getInstance().getAccount().getToken());
        requestMap.put("lat", String.valueOf(this.latitude));
        requestMap.put("lng", String.valueOf(this.longitude));
        requestMap.put("picfile", StringUtils.nullToEmpty(this.mPicUrl));
        requestMap.put("vfile", StringUtils.nullToEmpty(this.videoPath));
        requestMap.put("videotime", String.valueOf(this.videoTime));
        requestMap.put("status", String.valueOf(this.status));
        AppEnvironment.getInstance().getHttpSceneManager().execute(new HttpScene(ApiEndpoints.setUserInfoUrl, requestMap, Looper.getMainLooper()), this);
    }

    public void cancel() {
        // The scene manager cancels by listener, so this object must be the one that was passed to
        // execute in start.
        AppEnvironment.getInstance().getHttpSceneManager().cancel(this);
    }

    @Override
    public void onSceneSuccess(HttpScene httpScene, JSONObject resp) {
        try {
            JSONObject data = resp.getJSONObject("data");
            // getString throws when picurl or vurl is missing, so a reply without either one is
            // reported as a failure.
            String picUrl = data.getString("picurl");
            String videoUrl = data.getString("vurl");
            // The listener may already have been cleared by clearListener, in which case the
            // result is dropped.
            if (this.listener != null) {
                this.listener.onResult(true, picUrl, videoUrl);
            }
        } catch (JSONException e) {
            Logger.e(TAG, "UpdateIntroduce failed" + e);
            onSceneFailed(httpScene, null);
        }
    }

    @Override
    public void onSceneFailed(HttpScene httpScene, JSONObject resp) {
        if (this.listener != null) {
            this.listener.onResult(false, null, null);
        }
    }

    public void clearListener() {
        if (this.listener != null) {
            this.listener = null;
        }
    }
}
