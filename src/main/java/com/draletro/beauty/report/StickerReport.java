/*
 * Sends sticker, resource-download and app-launch analytics events through DataReporter on the
 * TOUTIAO channel, and lazily sets up a Firebase Analytics instance keyed by the server device id
 * on app launch. Sticker click and download events share one builder, reportStickerEvent. Download
 * failures are sorted by exception type before a single failure builder writes the JSON. Most
 * events go through report, while the settings-page click and the app launch go through reportNow.
 */
package com.draletro.beauty.report;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.net.http.exception.HttpException;
import com.lemon.net.http.exception.HttpResponseException;
import com.lemon.net.http.exception.NetworkException;
import com.draletro.beauty.datareport.manager.DataReporter;
import com.draletro.beauty.datareport.manager.ReportChannel;
import com.ss.android.tea.common.applog.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StickerReport {
    public static final String TAG = "a";

    public static final String STICKER_TYPE = "sticker";
    public static final String FILTER_TYPE = "filter";
    public static final String RESHAPE_TYPE = "reshape";
    private static final int INVALID_VALUE = -1;
    private static final int VALID_VALUE = 1;
    private static final int INVALID_CODE = -1;


    /**
     * Null until the first getAnalytics call creates it; the instance is then kept in this static
     * field.
     */
    private static FirebaseAnalytics analytics;

    /**
     * Called only from getAnalytics, whose lock and null check keep two threads from both creating
     * the instance; the user id is set to AppLog's server device id.
     */
    private static void initAnalytics(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
        analytics.setUserId(AppLog.getServerDeviceId());
    }

    private static synchronized FirebaseAnalytics getAnalytics(Context context) {
        if (analytics == null) {
            initAnalytics(context);
        }
        return analytics;
    }

    public static void reportEnterDeleteStickerPage() {
        DataReporter.report("enter_delete_sticker_page", ReportChannel.TOUTIAO);
    }

    /**
     * The id list is put as it is under a single key, not joined into a string.
     */
    public static void reportDeleteSticker(ArrayList<String> stickerIdList) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("sticker", stickerIdList);
        DataReporter.report("delete_sticker", params, ReportChannel.TOUTIAO);

    }


    /**
     * Null trace and sticker ids are sent as empty strings; the bag name and position pass through
     * unchanged.
     */
    public static void reportClickStickerBag(boolean hasTips, String stickerBagName,
                                             int stickerBagPosition, String traceId, String stickerIds) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("tips", hasTips ? "yes" : "no");
        params.put("sticker_bag", stickerBagName);
        params.put("sticker_bag_position", stickerBagPosition);
        params.put("trace_id", traceId == null ? "" : traceId);
        params.put("sticker_ids", stickerIds == null ? "" : stickerIds);

        DataReporter.report("click_sticker_bag", params, ReportChannel.TOUTIAO);
    }


    /**
     * Sends the same fields as a download event plus sticker_id, which reportStickerEvent adds
     * only for this event name.
     */
    public static void reportClickSticker(boolean hasTips, String stickerName,
                                          int stickerPosition, String stickerBagName, int stickerBagPosition, Long stickerId,
                                          String traceId) {
        reportStickerEvent(hasTips, stickerName, stickerPosition, stickerBagName,
                stickerBagPosition, stickerId, traceId, "click_sticker");


    }


    public static void reportDownloadSticker(boolean hasTips, String stickerName,
                                             int stickerPosition, String stickerBagName, int stickerBagPosition, Long stickerId,
                                             String traceId) {
        reportStickerEvent(hasTips, stickerName, stickerPosition, stickerBagName,
                stickerBagPosition, stickerId, traceId, "download_sticker");
    }

    /**
     * Success rows always send nt_error 1, and failure rows also send 1 unless a network error
     * occurred, so only status tells success from failure.
     */
    public static void reportDownloadResourceSuccess(String resType, long resSize, long downloadTime, String resourceName, long resourceId, int position, String category, int categoryPosition) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", "successed");
            jsonObject.put("resource_type", resType);
            jsonObject.put("resource_size", resSize);
            jsonObject.put("download_time", downloadTime);
            jsonObject.put("resource_name", resourceName);
            jsonObject.put("resource_id", resourceId);
            jsonObject.put("position", position);
            jsonObject.put("category", category);
            jsonObject.put("category_position", categoryPosition);
            jsonObject.put("nt_error", VALID_VALUE);
            DataReporter.report("download_resource", jsonObject, ReportChannel.TOUTIAO);
        } catch (JSONException e) {
            Logger.e(TAG, "reportDownloadResourceSuccess: ", e);
        }
    }


    /**
     * The throwable must be non-null, since every branch calls getClass() on it.
     * HttpResponseException is tested first, and it is the only branch that sends a real status
     * code. Other HttpException types send code -1 and set nt_error to -1 when they are a
     * NetworkException. Anything else sends -1 with fixed text in place of a URL. Every failure is
     * reported with the sticker resource type.
     */
    public static void reportDownloadResourceError(Throwable throwable, long downloadTime) {
        if (throwable instanceof HttpResponseException) {
            HttpResponseException exception = (HttpResponseException) throwable;
            String url = exception.getUrl().toString();
            int statusCode = exception.getCode();
            StickerReport.reportDownloadResourceFailed(STICKER_TYPE, url, statusCode, false, exception.getClass().getName(), exception.getMessage(), downloadTime);
        } else if (throwable instanceof HttpException) {
            HttpException exception = (HttpException) throwable;
            boolean errInfo = throwable instanceof NetworkException;
            StickerReport.reportDownloadResourceFailed(STICKER_TYPE, exception.getUrl().toString(), INVALID_CODE, errInfo, throwable.getClass().getName(), throwable.getMessage(), downloadTime);
        } else {
            StickerReport.reportDownloadResourceFailed(STICKER_TYPE, "other error,can not get url", INVALID_CODE, false, throwable.getClass().getName(), throwable.getMessage(), downloadTime);
        }
    }

    private static void reportDownloadResourceFailed(String resType, String url, int statusCode, boolean ntError, String throwClass, String message, long downloadTime) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", "failed");
            jsonObject.put("url", url);
            jsonObject.put("resource_type", resType);
            jsonObject.put("http_code", statusCode);
            jsonObject.put("nt_error", ntError ? INVALID_CODE : VALID_VALUE);
            jsonObject.put("throw_class", throwClass);
            jsonObject.put("throw_message", message);
            DataReporter.report("download_resource", jsonObject, ReportChannel.TOUTIAO);
        } catch (JSONException e) {
            Logger.e(TAG, "reportDownResourceFailed: ", e);
        }
    }


    /**
     * The event argument is both the event name and the switch for sticker_id, so click_sticker
     * sends the id (null included) and every other event name leaves it out.
     */
    public static void reportStickerEvent(boolean hasTips, String stickerName, int stickerPosition, String stickerBagName, int stickerBagPosition, Long stickerId, String traceId, String event) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("tips", hasTips ? "yes" : "no");
        params.put("sticker", stickerName);
        params.put("sticker_position", stickerPosition);
        params.put("sticker_bag", stickerBagName);
        params.put("sticker_bag_position", stickerBagPosition);
        params.put("trace_id", traceId == null ? "" : traceId);
        if ("click_sticker".equals(event))
            params.put("sticker_id", stickerId);
        DataReporter.report(event, params, ReportChannel.TOUTIAO);
    }

    public static void reportClickSettingCameraPage() {
        DataReporter.reportNow("click_setting_camera_page", ReportChannel.TOUTIAO);
    }

    /**
     * Same as reportLaunchApp, with empty from and arg.
     */
    public static void reportAppLaunch(String scene, Context context) {
        reportLaunchApp(scene, context, "", "");
    }
    /**
     * Only scene is sent, as enter_from; after the event is sent, getAnalytics ensures the
     * Firebase instance exists with its user id set.
     */
    public static void reportLaunchApp(String scene, Context context, String from, String arg) {
        Map<String, String> params = new HashMap<>();
        params.put("enter_from", scene);
        DataReporter.reportNow("launch_app", params, ReportChannel.TOUTIAO);
        getAnalytics(context);
    }

    public static void reservedHook(String onEvent, String reserved) {
        // do nothing
    }
}
