/*
 * Sends one signed JSON POST request and reports the outcome to a SceneCallback. A scene is built
 * from either a parameter map or a ready JSONObject. run() then adds common client fields,
 * optionally gzips the body, attaches device and signature headers, executes the call
 * synchronously on the shared OkHttpClient, and classifies the reply. Every path through run()
 * that returns normally calls one of onSuccess, onFailed or onPeerUnverified. That call is posted
 * to the given Looper when there is one, otherwise made on the thread running run(), and it reads
 * the reply from the responseJson field.
 */
package com.lemon.faceu.common.securehttp;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.lemon.faceu.common.compatibility.DeviceCompat;
import com.lemon.faceu.common.config.AppConstants;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.event.AbVersionEvent;
import com.lemon.faceu.common.http.GzipBodies;
import com.lemon.faceu.common.http.HttpConstants;
import com.lemon.faceu.common.sign.SignUtil;
import com.lemon.faceu.common.utils.DisplayUtils;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SecureHttpScene implements Runnable {
    static final String TAG = "SecureHttpScene";
    JSONObject requestJson;
    SceneCallback listener;
    String url;
    /**
     * Fetched once when the scene is created; every scene uses the app-wide client held by the
     * network manager.
     */
    OkHttpClient httpClient = AppEnvironment.getInstance().getNetworkManager().getHttpClient();

    public interface SceneCallback {
        void onPeerUnverified(SecureHttpScene scene);

        void onSuccess(SecureHttpScene scene, JSONObject responseJson);

        void onFailed(SecureHttpScene scene, JSONObject responseJson);
    }

    /**
     * run() sets this only for replies it parsed and whose ret was read and is not 1004. Otherwise
     * it keeps its previous value, which is null for a fresh scene, and the callbacks pass it to
     * the listener.
     */
    JSONObject responseJson;
    Looper looper;
    Map<String, Object> params;
    boolean gzipEnabled;

    /**
     * Copies the map and drops null values, so they never reach the request JSON; the caller's map
     * is not kept, and gzip stays off on this path.
     */
    public SecureHttpScene(String url, Map<String, Object> params, Looper looper) {
        this.url = url;
        this.looper = looper;
        this.params = new HashMap();
        for (String key : params.keySet()) {
            Object value = params.get(key);
            if (value != null) {
                this.params.put(key, value);
            }
        }
    }

    /**
     * The given object becomes the request body itself and is not copied, so run() writes the
     * common fields into the caller's object.
     */
    public SecureHttpScene(String url, JSONObject postJson, Looper looper, boolean gzip) {
        this.url = url;
        this.looper = looper;
        this.requestJson = postJson;
        this.gzipEnabled = gzip;
    }

    public void setListener(SceneCallback listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        Logger.i(TAG, "secure run, threadId: " + Thread.currentThread().getId());
        JSONObject loginJson = new JSONObject();
        try {
            if (requestJson != null) {
                loginJson = requestJson;
            } else {
                for (String key : this.params.keySet()) {
                    Object value = this.params.get(key);
                    loginJson.put(key, value);
                }
            }
            // The common fields are put after the caller's values, so they overwrite any caller
            // entry with the same key, for example a caller-supplied lan.
            loginJson.put("lan", AppEnvironment.getInstance().getLanguage());
            loginJson.put("pf", AppEnvironment.getInstance().getPlatform());
            loginJson.put("vr", String.valueOf(AppConstants.VERSION_CODE));
            loginJson.put("sysvr", AppEnvironment.getInstance().getSystemVersion());
            loginJson.put("ch", AppConstants.CHANNEL);
        } catch (JSONException e) {
            Logger.e(TAG, "construct json failed", e);
            onFailed();
            return;
        }

        RequestBody requestBody = RequestBody.create(HttpConstants.JSON_MEDIA_TYPE, loginJson.toString());
        Response response = null;
        try {
            Request.Builder builder = new Request.Builder();
            // The Content-Encoding header and the gzip-wrapped body are set together, so the
            // declared encoding always matches the bytes sent.
            if (this.gzipEnabled) {
                builder.header("Content-Encoding", "gzip");
                requestBody = GzipBodies.gzipBody(requestBody);
            }
            // One timestamp string feeds both HDR-Device-Time and the signature. Likewise pf, vr,
            // deviceID, installId and ssid are sent as headers and passed to SignUtil.sign in that
            // order, so a header value must change through the same variable as the sign input.
            String timestampStr = String.valueOf(DisplayUtils.getCurrentTime());
            String ssid = AppEnvironment.getInstance().getSsid();
            String pf = String.valueOf(AppEnvironment.getInstance().getPlatform());
            String vr = String.valueOf(AppConstants.VERSION_CODE);
            String deviceID = AppEnvironment.getInstance().getDeviceId();
            String installId = AppEnvironment.getInstance().getInstallId();
            Request request = builder.url(url)
                    .header("lan", AppEnvironment.getInstance().getLanguage())
                    .header("pf", pf)
                    .header("vr", vr)
                    .header("sysvr", AppEnvironment.getInstance().getSystemVersion())
                    .header("ch", AppConstants.CHANNEL)
                    .header("did", DeviceCompat.getDeviceId())
                    .header("ssid", ssid)
                    .header("appvr", "1.8.5")
                    .header("HDR-TDID", deviceID)
                    .header("HDR-TIID", installId)
                    .header("HDR-Device-Time", timestampStr)
                    .header("HDR-Sign",
                            SignUtil.sign(pf, vr, timestampStr, deviceID, installId, ssid))
                    .header("HDR-Sign-Ver",SignUtil.getSignVersion())
                    .post(requestBody).build();

            // execute() blocks until the reply arrives, so run() holds its thread for the whole
            // round trip.
            response = this.httpClient.newCall(request).execute();
        } catch (SSLPeerUnverifiedException e) {
            onPeerUnverified();
            return;
        } catch (Exception e) {
            Logger.e(TAG, "IOException on execute, " + e.getMessage());
            onFailed();
            return;
        }
        if (response == null) {
            Logger.e(TAG, "no response");
            onFailed();
            return;
        }
        JSONObject responseJson = null;
        try {
            String responseString = response.body().string();
            responseJson = new JSONObject(responseString);
            // The body is parsed before the status check, so an abvers event is dispatched even
            // for non-200 replies. If abvers is absent, getString throws after responseJson was
            // already assigned, so the parsed reply is still used below.
            String abvers = responseJson.getString("abvers");
            AbVersionEvent event = new AbVersionEvent(abvers);
            EventBus.getInstance().dispatchEvent(event);
            Logger.i(TAG, "url:" + url + ";abvers:" + abvers);
        } catch (Exception e) {
            Logger.e(TAG, "JSONException while get abvers, " + e.getMessage());
        }
        Logger.i(TAG, "url:" + url + ";uid:"+((AppEnvironment.getInstance().getAccount()==null)?"":AppEnvironment.getInstance().getAccount().getUid()));
        // This run has not stored the reply yet, so the listener receives whatever responseJson
        // already held, which is null for a fresh scene.
        if (response.code() != 200) {
            Logger.e(TAG, "http status: " + response.code());
            onFailed();
            return;
        }

        boolean success = false;
        if (responseJson != null) {
            try {
                // A missing ret throws JSONException, which is logged and ends in onFailed with no
                // stored reply. For example, {"ret":0} succeeds, while {"ret":5,"errmsg":"x"}
                // fails but still hands the reply to onFailed.
                int ret = responseJson.getInt("ret");
                String errMsg = responseJson.optString("errmsg");
                Logger.i(TAG, "ret: %d, errMsg: %s", ret, errMsg);
                if (ret == 0) {
                    success = true;
                    this.responseJson = responseJson;
                } else if (ret == 1004) {
                    // session invalid: force the user offline
                    Intent intent = new Intent();
                    intent.putExtra("mainactivity:kickoff", true);
                    intent.putExtra("mainactivity:kickoffreason", 1);
                    intent.putExtra("logout_from", 1);
                    intent.setAction("com.lemon.faceu.action.force_offline");
                    // This branch does not store the reply, and the ordered broadcast goes out
                    // before onFailed is called.
                    AppEnvironment.getInstance().getContext().sendOrderedBroadcast(intent, null);
                } else {
                    this.responseJson = responseJson;
                }
            } catch (JSONException e) {
                Logger.e(TAG, "JSONException while get response, " + e.getMessage());
            }
        }

        if (success) {
            onSuccess();
        } else {
            onFailed();
        }
    }

    /**
     * Posts to the looper when one was given, otherwise calls the listener on the current thread.
     * The listener is read only when the posted task runs, so one set before then still receives
     * the result; each call creates a new Handler.
     */
    void onFailed() {
        Logger.i(TAG, "onFailed");
        if (looper != null) {
            Handler handler = new Handler(looper);
            handler.post(new Runnable() {
                public void run() {
                    if (SecureHttpScene.this.listener != null) {
                        SecureHttpScene.this.listener.onFailed(SecureHttpScene.this, responseJson);
                    }
                }
            });
        } else if (this.listener != null) {
            this.listener.onFailed(this, responseJson);
        }
    }

    /**
     * Same delivery rules as onFailed, passing the reply stored for ret 0.
     */
    void onSuccess() {
        Logger.i(TAG, "onSuccess");
        if (looper != null) {
            Handler handler = new Handler(looper);
            handler.post(new Runnable() {
                public void run() {
                    if (SecureHttpScene.this.listener != null) {
                        SecureHttpScene.this.listener.onSuccess(SecureHttpScene.this, responseJson);
                    }
                }
            });
        } else if (this.listener != null) {
            this.listener.onSuccess(this, responseJson);
        }
    }

    /**
     * Same delivery rules as onFailed, but the callback receives only the scene and no reply.
     */
    void onPeerUnverified() {
        Logger.i(TAG, "onFailed");
        if (looper != null) {
            Handler handler = new Handler(looper);
            handler.post(new Runnable() {
                public void run() {
                    if (SecureHttpScene.this.listener != null) {
                        SecureHttpScene.this.listener.onPeerUnverified(SecureHttpScene.this);
                    }
                }
            });
        } else if (this.listener != null) {
            this.listener.onPeerUnverified(this);
        }
    }
}
