/*
 * Requests upload credentials for a figure file. start sends uid and token to the figure-upload
 * endpoint, and a successful reply yields a file name, an upload token and an optional URL through
 * QiniuTokenCallback. The reply's "data" is a JSON object encoded as a string, so it is parsed a
 * second time, and a value of "0" means no credentials and is reported as failure. Failures call
 * back with false and three nulls.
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

public class HttpSceneGetQiniuToken implements HttpScene.HttpSceneListener {
    final static String TAG = "HttpSceneGetQiniuToken";

    public interface QiniuTokenCallback {
        void onQiniuToken(boolean succ, String filename, String qiniuToken, String url);
    }

    public HttpSceneGetQiniuToken(QiniuTokenCallback callback) {
        this.callback = callback;
    }

    QiniuTokenCallback callback;

    public void start() {
        Map<String, Object> map = new HashMap<>();
        map.put("uid", AppEnvironment.getInstance().getAccount().getUid());
        map.put("token", AppEnvironment.getInstance().getAccount().getToken());
        HttpScene scene = new HttpScene(ApiEndpoints.uploadFigureUrl, map, Looper.getMainLooper());
        AppEnvironment.getInstance().getSceneQueue().execute(scene, this);
    }

    @Override
    public void onSceneSuccess(HttpScene scene, JSONObject resp) {
        try {
            int ret = resp.getInt("ret");
            String errmsg = resp.getString("errmsg");
            Logger.i(TAG, "ret:" + ret + "|errmsg:" + errmsg);
            if (ret == 0) {
                String data = resp.getString("data");
                // For example, data "0" leads to onSceneFailed, while data
                // {"filename":"a","qiniutoken":"t"} yields filename "a", token "t" and an empty
                // url.
                if (data != null && !data.equals("0")) {
                    JSONObject dataObj = new JSONObject(data);
                    String filename = dataObj.getString("filename");
                    String qiniuToken = dataObj.getString("qiniutoken");
                    // url uses optString, so it arrives as an empty string when missing, while
                    // filename and qiniutoken are required.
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
            // JSON errors, including a data string that is not a JSON object, report failure with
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
