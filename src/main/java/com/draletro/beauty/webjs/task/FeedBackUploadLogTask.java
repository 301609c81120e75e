/*
 * Queues a log upload when a feedback page asks for one. parseParams reads a log file key and an
 * upload token. execute, but only when both are non-empty, builds a log entry, serializes it with
 * MessagePack, stores it in the account's scene storage and starts LogUploader with the returned
 * request id. Failures are logged and end the task quietly, and no result is sent back to the
 * page.
 */
package com.draletro.beauty.webjs.task;

import android.app.Activity;
import android.text.TextUtils;

import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.basisplatform.log.LogUploader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.msgpack.MessagePack;

/**
 * FeedBack H5页面上传Log
 */
public class FeedBackUploadLogTask extends WebJsTask {

    private static final String TAG = "FeedBackUploadLog";
    private String logFileKey;
    private String qiniuToken;


    public FeedBackUploadLogTask(Activity activity, TaskCallback callback) {
        super(activity, callback);

    }


    @Override
    public void parseParams(String paramBody) {
        JSONObject json;

        try {
            json = new JSONObject(paramBody);
            // optString gives an empty string for a missing key, which execute treats as absent.
            // If the body is not JSON, both fields stay null and execute skips the upload.
            logFileKey = json.optString("logfile_key");
            qiniuToken = json.optString("qiniu_token");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void execute() {
        if (!TextUtils.isEmpty(logFileKey) && !TextUtils.isEmpty(qiniuToken)) {
            uploadLog(logFileKey, qiniuToken);
        }
    }

    private void uploadLog(String logFileKey, String qiniuToken) {
        LogUploader.LogEntry logEntry = new LogUploader.LogEntry();
        logEntry.timestamp = System.currentTimeMillis();
        logEntry.logFileKey = logFileKey;
        logEntry.qiniuToken = qiniuToken;
        logEntry.platform = "mobile";

        // The day is written as eight digits: year, then month, then day.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        String dateStr = dateFormat.format(new Date());
        Logger.d(TAG, "start day = %s", dateStr);
        logEntry.day = dateStr;
        logEntry.compressFlag = "1";
        long reqId;
        try {
            MessagePack msgPack = new MessagePack();
            byte[] content = msgPack.write(logEntry);
            // The entry is stored first so that the uploader can be started with its id. If
            // serialization or storage throws, the method returns before any upload starts.
            reqId = AppEnvironment.getInstance().getAccount().getSceneStorage().insertScene(1, content, 0);
        } catch (Exception e) {
            Logger.e(TAG, "convert message to byte array failed, " + e.getMessage());
            return;
        }
        // reqId is assigned only inside the try, which is why the catch has to return before this
        // line.
        new LogUploader().startUpload(reqId);
    }

    @Override
    public int getType() {
        return 0;
    }


    @Override
    public void cancel() {

    }

    @Override
    public boolean isSameTask(WebJsTask another) {
        return false;
    }
}
