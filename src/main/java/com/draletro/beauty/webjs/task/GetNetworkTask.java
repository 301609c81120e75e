/*
 * Answers a page's network query by mapping NetworkMonitor's current type to "wifi", "2g", "3g",
 * "4g" or "none" and sending it as a "getNetwork" event with the given callback id. execute does
 * nothing when the callback id is empty.
 */
package com.draletro.beauty.webjs.task;

import android.app.Activity;
import android.text.TextUtils;

import com.lemon.base.net.NetworkMonitor;
import com.lemon.faceu.sdk.utils.Logger;

import org.json.JSONObject;

public class GetNetworkTask extends WebJsTask {

    private static final String TAG = "GetNetworkTask";

    private final String callbackId;

    public GetNetworkTask(Activity activity, TaskCallback callback, String callbackId) {
        super(activity, callback);
        this.callbackId = callbackId;
    }

    @Override
    public void execute() {
        if (!TextUtils.isEmpty(callbackId)) {
            JSONObject resultJson = new JSONObject();
            try {
                // Any throwable, including one from the monitor, is logged, and then no event is
                // sent.
                resultJson.put("type", getNetworkType());
                callback.sendEvent("getNetwork", resultJson, callbackId);
            } catch (Throwable e) {
                Logger.e(TAG, e.getMessage());
            }
        }
    }

    private String getNetworkType() {
        // The value starts as "none", so any type not matched below is reported as "none".
        String result = "none";
        NetworkMonitor.NetworkType type = NetworkMonitor.INSTANCE.getNetworkType();
        switch (type) {
            case NETWORK_WIFI:
                result = "wifi";
                break;
            case NETWORK_2G:
                result = "2g";
                break;
            case NETWORK_3G:
                result = "3g";
                break;
            case NETWORK_4G:
                result = "4g";
                break;
            default:
                break;
        }
        return result;
    }
    @Override
    public int getType() {
        return 0;
    }

    @Override
    public void parseParams(String paramBody) {

    }

    @Override
    public void cancel() {

    }

    @Override
    public boolean isSameTask(WebJsTask another) {
        return false;
    }
}
