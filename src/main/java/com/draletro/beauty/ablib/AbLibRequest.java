/*
 * Sends the AB configuration request to the given url through the app's scene executor and hands a
 * successful JSON reply to a ResponseCallback.
 */
package com.draletro.beauty.ablib;

import android.support.annotation.NonNull;
import android.util.Log;

import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.http.HttpScene;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * AB框架请求类
 */
class AbLibRequest {

    private static final String TAG = "AbLibRequest";
    public static final String USER_TYPE_KEY = "user_type";
    public static final int USER_TYPE_ON = 1;
    public static final int USER_TYPE_OFF = 0;

    private String url;
    interface ResponseCallback{
        void onResponse(JSONObject jsonObject);
    }

    public AbLibRequest(@NonNull String url) {
        this.url = url;
    }

    void requestAbConfig(boolean userType, final ResponseCallback callback) {
        Map<String, Object> requestParams = new HashMap<>();
        // The flag is sent as text under user_type: true becomes "1", false becomes "0".
        requestParams.put(USER_TYPE_KEY, String.valueOf(userType ? USER_TYPE_ON : USER_TYPE_OFF));
        HttpScene httpScene = new HttpScene(this.url, requestParams, null);
        AppEnvironment.getInstance().getSceneExecutor().execute(httpScene, new HttpScene.HttpSceneListener() {
            @Override
            public void onSceneSuccess(HttpScene scene, JSONObject resp) {
                Log.d(TAG, " onSceneSuccess -- resp : " + resp);
                // The callback runs only on success, and the reply JSON is passed on as received.
                callback.onResponse(resp);
            }

            @Override
            public void onSceneFailed(HttpScene scene, JSONObject resp) {
                // A failed scene is only logged, so the callback never fires and the caller gets
                // no signal.
                Log.e(TAG, " AblibRequest -- onSceneFailed! resp : " + resp);
            }
        });
    }
}
