/*
 * Gathers device, account and request-header values into one JSON object and sends it to the page
 * as a "getInfo" event, passing the callback id given at construction. The task reads no
 * parameters, and execute does all the work in one pass; a JSONException is only printed, and then
 * no event is sent. The header part carries a signature that SignUtil.sign computes over the same
 * platform, version code, device time, device id, install id and ssid strings placed beside it.
 */
package com.draletro.beauty.webjs.task;

import android.app.Activity;

import com.lemon.faceu.common.appconfig.AppConfig;
import com.lemon.faceu.common.compatibility.DeviceCompat;
import com.lemon.faceu.common.config.AppConstants;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.sign.SignUtil;
import com.lemon.faceu.common.utils.DisplayUtils;
import com.lemon.faceu.sdk.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向 h5 反馈上传Log所需用户信息
 */
public class FeedBackInfoTask extends WebJsTask {

    private static final String TAG = "FeedBackTask";
    private String callbackId;

    public FeedBackInfoTask(Activity activity, TaskCallback callback, String callbackId) {
        super(activity, callback);
        // Kept so the reply event can be passed the page's callback id.
        this.callbackId = callbackId;

    }


    /**
     * No input is read, because every value comes from app and device state.
     */
    @Override
    public void parseParams(String paramBody) {

    }

    @Override
    public void execute() {
        JSONObject json = new JSONObject();
        try {
            // Each of these values is read once, so the header fields and the signature below use
            // identical strings. Reading the device time twice could give a signed time that
            // differs from the one sent.
            String ssid = AppEnvironment.getInstance().getSsid();
            String platform = String.valueOf(AppEnvironment.getInstance().getPlatform());
            String appVersionCode = String.valueOf(AppConstants.VERSION_CODE);
            String deviceId = AppEnvironment.getInstance().getDeviceId();
            String installId = AppEnvironment.getInstance().getInstallId();
            String deviceTime = String.valueOf(DisplayUtils.getCurrentTime());

            json.put("ac", DeviceCompat.getAccessType());
            json.put("device_type", DeviceCompat.getManufacturer() + " " + DeviceCompat.getModel());
            json.put("uuid", DeviceCompat.getDeviceId());
            json.put("openudid", DeviceCompat.getOpenUdid(mActivity));
            json.put("rom", DeviceCompat.getRomName() + "  " + DeviceCompat.getRomVersion());
            json.put("update_version_code", DeviceCompat.getUpdateVersionCode());
            json.put("uid", AppEnvironment.getInstance().getAccount().getUid());
            json.put("token", AppEnvironment.getInstance().getAccount().getToken());
            JSONObject headerJson = new JSONObject();
            headerJson.put("lan", AppConfig.getPlatformName());
            headerJson.put("loc", AppConfig.getLocale());
            headerJson.put("pf", platform);
            headerJson.put("vr", appVersionCode);
            headerJson.put("sysvr", AppEnvironment.getInstance().getSystemVersion());
            headerJson.put("ch", AppConstants.CHANNEL);
            headerJson.put("ssid", ssid);
            headerJson.put("appvr", "1.8.5");
            headerJson.put("HDR-TDID", deviceId);
            headerJson.put("HDR-TIID", installId);
            headerJson.put("HDR-Device-Time", deviceTime);
            // The signature arguments go in this order: platform, version code, device time,
            // device id, install id, ssid.
            headerJson.put("HDR-Sign", SignUtil.sign(platform, appVersionCode, deviceTime, deviceId, installId, ssid));
            headerJson.put("HDR-Sign-Ver", SignUtil.getSignVersion());
            headerJson.put("uid", AppEnvironment.getInstance().getAccount() == null ? "" : AppEnvironment.getInstance().getAccount().getUid());
            headerJson.put("COMPRESSED", "1");
            headerJson.put("did", DeviceCompat.getDeviceId());
            headerJson.put("model", StringUtils.nullToEmpty(DeviceCompat.getModel()));
            headerJson.put("manu", StringUtils.nullToEmpty(DeviceCompat.getManufacturer()));
            headerJson.put("GPURender", StringUtils.nullToEmpty(DeviceCompat.getGpuInfo(AppEnvironment.getInstance().getContext()).renderer));
            // The header values sit in a nested object under "header", beside the flat device
            // fields.
            json.put("header", headerJson);
            // The whole object is wrapped under "deviceInfo" before it is sent.
            callback.sendEvent("getInfo", new JSONObject().put("deviceInfo", json), callbackId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getType() {
        return 0;
    }


    @Override
    public void cancel() {

    }

    /**
     * The result is false for every input, so this task never counts as a duplicate of another.
     */
    @Override
    public boolean isSameTask(WebJsTask another) {
        return false;
    }
}
