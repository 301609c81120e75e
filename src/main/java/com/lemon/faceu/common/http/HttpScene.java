/*
 * Runs one JSON POST over OkHttp and hands the outcome to an HttpSceneListener. The dispatch queue
 * calls execute with a client and a SceneDispatcher, and execute builds the request and enqueues
 * it asynchronously. In onResponse, only HTTP 200 with a JSON body whose ret is 0 counts as
 * success; every other outcome goes through onFailure. The listener runs on the given looper's
 * thread, or on OkHttp's thread when the looper is null, and in both cases the dispatcher is then
 * told the scene finished.
 */
package com.lemon.faceu.common.http;

import android.os.Handler;
import android.os.Looper;

import com.lemon.faceu.common.appconfig.AppConfig;
import com.lemon.faceu.common.compatibility.DeviceCompat;
import com.lemon.faceu.common.config.AppConstants;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.event.AbVersionEvent;
import com.lemon.faceu.common.sign.SignUtil;
import com.lemon.faceu.common.utils.DisplayUtils;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.io.IOException;
import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpScene implements HttpExecutor, okhttp3.Callback {
    static final String TAG = "HttpScene";
    public static final String ABVERS_KEY = "abvers";
    public static final String SERVER_AB_VID_KEY = "serverABVid";

    String url;
    JSONObject requestData;
    /**
     * Holds the parsed reply body and is set whether ret is zero or not, so a failure listener can
     * read the server's ret. HTTP and parse errors leave it unchanged, and reset clears it.
     */
    JSONObject response;

    HttpSceneListener listener;

    /**
     * Thread for listener calls. When null, they run directly on OkHttp's callback thread.
     */
    Looper looper;

    okhttp3.Call call = null;

    private IOException exception;

    public IOException getException() {
        return exception;
    }

    public void reset() {
        response = null;
    }

    public interface HttpSceneListener {
        void onSceneSuccess(HttpScene scene, JSONObject response);
        void onSceneFailed(HttpScene scene, JSONObject response);
    }

    /**
     * Set by execute. Both completion paths call dispatch on it, so execute must run before any
     * callback.
     */
    SceneDispatchQueue.SceneDispatcher callback;

    public HttpScene(String url, Looper looper) {
        this.url = url;
        requestData = new JSONObject();
        this.looper = looper;
    }

    public HttpScene(String url, Map<String, Object> params, Looper looper) {
        this.url = url;
        requestData = new JSONObject();
        this.looper = looper;

        // Null values are skipped. A JSONException stops the copy but keeps the keys already
        // added.
        if (params != null) {
            try {
                for (String key : params.keySet()) {
                    Object value = params.get(key);
                    if (value != null) {
                        requestData.put(key, value);
                    }
                }
            } catch (JSONException ex) {
                Logger.e(TAG, "copy data failed: " + ex.getMessage());
            }
        }
    }

    public HttpScene(String url, JSONObject jData, Looper looper) {
        this.url = url;
        requestData = jData;
        this.looper = looper;
    }

    public void setListener(HttpSceneListener listener) {
        this.listener = listener;
    }

    @Override
    public void execute(okhttp3.OkHttpClient client, SceneDispatchQueue.SceneDispatcher callback) {
        this.callback = callback;

        RequestBody body = RequestBody.create(HttpConstants.JSON_MEDIA_TYPE, requestData.toString());
        System.currentTimeMillis();

        String ssid = AppEnvironment.getInstance().getSsid();
        String platform = String.valueOf(AppEnvironment.getInstance().getPlatform());
        String app_version = String.valueOf(AppConstants.VERSION_CODE);
        String deviceId = AppEnvironment.getInstance().getDeviceId();
        String installId = AppEnvironment.getInstance().getInstallId();
        String femaDeviceTime = String.valueOf(DisplayUtils.getCurrentTime());
        System.currentTimeMillis();

        // The same device-time string goes into the HDR-Device-Time header and into the SignUtil
        // signature, along with platform, version code, device id, install id and ssid, so the
        // header and the signature agree.
        Request request = new Request.Builder().url(url).
                header("Cache-Control", "no-cache")
                .header("lan", AppConfig.getPlatformName())
                .header("pf", platform)
                .header("vr", app_version)
                .header("sysvr", AppEnvironment.getInstance().getSystemVersion())
                .header("ch", AppConstants.CHANNEL)
                .header("uid", AppEnvironment.getInstance().getAccount() == null ? "" : AppEnvironment.getInstance().getAccount().getUid())
                .header("COMPRESSED", "1")
                .header("did", DeviceCompat.getDeviceId())
                .header("loc", AppConfig.getLocale())
                .header("model", StringUtils.nullToEmpty(DeviceCompat.getModel()))
                .header("manu", StringUtils.nullToEmpty(DeviceCompat.getManufacturer()))
                .header("GPURender", StringUtils.nullToEmpty(DeviceCompat.getGpuInfo(AppEnvironment.getInstance().getContext()).renderer))
                .header("ssid", ssid)
                .header("appvr", "1.8.5")
                .header("HDR-TDID", deviceId)
                .header("HDR-TIID", installId)
                .header("HDR-Device-Time", femaDeviceTime)
                .header("HDR-Sign", SignUtil.sign(platform, app_version, femaDeviceTime, deviceId, installId, ssid))
                .header("HDR-Sign-Ver", SignUtil.getSignVersion())
                .post(body)
                .build();

        Logger.i(TAG,"http request info ,is oversea ? true,lan:"+AppConfig.getPlatformName()+",loc:"+AppConfig.getLocale());


        // The call is kept so cancel can stop it. Its result arrives in onFailure or onResponse.
        call = client.newCall(request);
        call.enqueue(this);
    }

    public void cancel() {
        if (call != null) {
            call.cancel();
        } else {
            Logger.e(TAG, "want to cancel HttpScene, but mThisCall is null");
        }
    }

    /**
     * exception is set inside the runnable just before the listener runs, and it is null for
     * status or body failures. dispatch runs at once, possibly before a posted listener call has
     * run.
     */
    @Override
    public void onFailure(okhttp3.Call call, final IOException ex) {
        if (listener != null) {
            runOnCallbackThread(new Runnable() {
                @Override
                public void run() {
                    exception = ex;
                    listener.onSceneFailed(HttpScene.this, response);
                }
            });
        }
        callback.dispatch(this, listener);
    }

    @Override
    public void onResponse(okhttp3.Call call, Response response) throws IOException {
        if (response == null) {
            Logger.e(TAG, "no response");
            onFailure(call, null);
            return;
        }

        // Any status other than 200, including other 2xx codes, is a failure, and the body is
        // closed unread.
        if (response.code() != 200) {
            Logger.e(TAG, "http status: " + response.code());
            response.close();
            onFailure(call, null);
            return;
        }

        JSONObject jResponse = null;
        boolean bParseOk = false;

        try {
            String bodyStr = response.body().string();
            jResponse = new JSONObject(bodyStr);

            // A missing ret throws JSONException, which leaves bParseOk false so the scene fails.
            int ret = jResponse.getInt("ret");
            String errStr = jResponse.optString("errmsg");
            Logger.i(TAG, "reqUrl: %s, ret: %d, errMsg: %s", url, ret, errStr);
            // 更新AB版本号
            try {
                // serverABVid is optional. If it is absent, the exception is printed and ignored;
                // if present, an AbVersionEvent goes out on the EventBus.
                String serverAbVid = jResponse.getString(SERVER_AB_VID_KEY);
                AbVersionEvent abVersionEvent = new AbVersionEvent(serverAbVid);
                EventBus.getInstance().dispatchEvent(abVersionEvent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Only ret 0 sets bParseOk. For example, ret 1 with a valid body reaches onSceneFailed
            // together with that body.
            if (ret != 0) {
                this.response = jResponse;
            } else {
                bParseOk = true;
                this.response = jResponse;
            }
        } catch (JSONException ex) {
            Logger.e(TAG, "JSONException while get response, " + ex.getMessage());
        }
        response.close();

        if (bParseOk) {
            onSuccess();
        } else {
            onFailure(call, null);
        }
    }

    void onSuccess() {
        if (listener != null) {
            runOnCallbackThread(new Runnable() {
                @Override
                public void run() {
                    listener.onSceneSuccess(HttpScene.this, response);
                }
            });
        }
        callback.dispatch(this, listener);
    }

    /**
     * Each call posts through a new Handler, so the listener runs later on the looper's thread.
     */
    void runOnCallbackThread(Runnable runnable) {
        if (looper != null) {
            new Handler(looper).post(runnable);
        } else {
            runnable.run();
        }
    }
}
