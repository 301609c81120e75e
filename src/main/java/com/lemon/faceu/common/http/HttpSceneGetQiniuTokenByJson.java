/*
 * Requests upload credentials by posting a JSON body built by the caller to the guest upload-token
 * endpoint, and reports file name, token and optional URL through QiniuTokenByJsonCallback. Unlike
 * the map-based requests, no account fields are added here: HttpScene gets exactly what body
 * holds. Replies are handled the same way as in the other token requests. A reply with ret 0 and a
 * data string other than "0" is parsed as a JSON object. A missing field or a "0" data value calls
 * back with false and nulls.
 */
package com.lemon.faceu.common.http;

import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import com.lemon.faceu.common.config.ApiEndpoints;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.sdk.utils.Logger;

public class HttpSceneGetQiniuTokenByJson implements HttpScene.HttpSceneListener {
    final static String TAG = "m";

    public static final String FORMAT_JPG = "jpg";
    public static final String EXPERIENCE_TYPE = "userexpirence";
    public interface QiniuTokenByJsonCallback {
        void onUploadToken(boolean succ, String filename, String qiniuToken, String url);
    }

    public HttpSceneGetQiniuTokenByJson(JSONObject body, QiniuTokenByJsonCallback callback) {
        // body is kept by reference, so changes the caller makes to it before start are what gets
        // sent.
        this.body = body;
        this.callback = callback;
    }

    private JSONObject body;
    QiniuTokenByJsonCallback callback;

    public void start() {
        // The whole JSONObject is passed in place of the parameter map the other requests build.
        HttpScene scene = new HttpScene(ApiEndpoints.guestUploadTokenUrl, body, Looper.getMainLooper());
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
                // A data value of "0" means no token and is reported as failure.
                if (data != null && !data.equals("0")) {
                    JSONObject dataObj = new JSONObject(data);
                    String filename = dataObj.getString("filename");
                    String qiniuToken = dataObj.getString("qiniutoken");
                    // Only url may be missing, and it then becomes an empty string; a missing
                    // filename or qiniutoken throws and ends in failure.
                    String url = dataObj.optString("url");

                    if (null != callback) {
                        callback.onUploadToken(true, filename, qiniuToken, url);
                    }
                } else {
                    onSceneFailed(scene, null);
                }
            }
        } catch (JSONException ex) {
            Logger.e(TAG, "getInt failed, " + ex.getMessage());
            onSceneFailed(scene, null);
        }
    }

    @Override
    public void onSceneFailed(HttpScene scene, JSONObject resp) {
        if (null != callback) {
            callback.onUploadToken(false, null, null, null);
        }
    }
}
