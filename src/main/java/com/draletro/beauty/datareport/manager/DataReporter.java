package com.draletro.beauty.datareport.manager;

import com.lemon.faceu.sdk.utils.Logger;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.Map;

/**
 * The app's analytics front. No analytics service takes the events here, so each one is written
 * to the log with its parameters and channels, in the form the caller gave them.
 */
public class DataReporter {

    private static final String TAG = "DataReporter";

    private static final DataReporter INSTANCE = new DataReporter();

    private DataReporter() {
    }

    public static DataReporter getInstance() {
        return INSTANCE;
    }

    public static void report(String event, ReportChannel... channels) {
        log(event, null, channels);
    }

    public static void report(String event, Map<String, ?> params, ReportChannel... channels) {
        log(event, params, channels);
    }

    public static void report(String event, JSONObject params, ReportChannel... channels) {
        log(event, params, channels);
    }

    public static void reportEvent(String event, ReportChannel... channels) {
        log(event, null, channels);
    }

    public static void reportEvent(String event, Map<String, ?> params, ReportChannel... channels) {
        log(event, params, channels);
    }

    public static void reportEvent(String event, JSONObject params, ReportChannel... channels) {
        log(event, params, channels);
    }

    public static void reportEventParams(String event, Map<String, ?> params, ReportChannel... channels) {
        log(event, params, channels);
    }

    public static void reportWithParams(String event, Map<String, ?> params, ReportChannel... channels) {
        log(event, params, channels);
    }

    public static void reportEventJson(String event, JSONObject params, ReportChannel... channels) {
        log(event, params, channels);
    }

    public static void reportJson(String event, JSONObject params, ReportChannel... channels) {
        log(event, params, channels);
    }

    public static void reportToChannel(String event, ReportChannel... channels) {
        log(event, null, channels);
    }

    /** Events that must not wait for a batch; with nothing batched here they go out like the rest. */
    public static void reportNow(String event, ReportChannel... channels) {
        log(event, null, channels);
    }

    public static void reportNow(String event, Map<String, ?> params, ReportChannel... channels) {
        log(event, params, channels);
    }

    /** A page the user entered. */
    public static void reportPage(String page) {
        log(page, null);
    }

    /** A control the user tapped. */
    public static void reportClick(String event) {
        log(event, null);
    }

    /** Called when the application ends; there is nothing pending to flush. */
    public void onDestroy() {
        Logger.i(TAG, "reporter destroyed");
    }

    private static void log(String event, Object params, ReportChannel... channels) {
        Logger.i(TAG, "event: %s, params: %s, channels: %s", event, params,
                channels == null ? "[]" : Arrays.toString(channels));
    }
}
