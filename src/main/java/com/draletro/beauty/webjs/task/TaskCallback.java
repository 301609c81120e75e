package com.draletro.beauty.webjs.task;

import org.json.JSONObject;

/**
 * Where a WebJsTask reports: whether it succeeded, and events sent back to the page under the
 * page's callback id.
 */
public interface TaskCallback {

    void onTaskResult(boolean success, WebJsTask task);

    void sendEvent(String eventName, JSONObject data, String callbackId);
}
