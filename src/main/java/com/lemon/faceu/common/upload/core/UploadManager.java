package com.lemon.faceu.common.upload.core;

import com.lemon.faceu.common.upload.task.UploadTask;
import com.lemon.faceu.sdk.task.TaskExecutor;
import com.lemon.faceu.sdk.task.pool.ThreadPriority;
import com.lemon.faceu.sdk.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads files to the token-based object store: a multipart form with the upload token, the
 * file name (key) the app server handed out with it, and the file. The server names the file and
 * its public URL; this class only moves the bytes.
 */
public class UploadManager {

    private static final String TAG = "UploadManager";

    /** Upload address of the object store. */
    public static String uploadHost = "https://upload.example/";

    /** The store's answer to an expired or wrong token. */
    static final int CODE_TOKEN_EXPIRED = 401;

    private static volatile UploadManager instance;

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    private UploadManager() {
    }

    public static UploadManager getInstance() {
        if (instance == null) {
            synchronized (UploadManager.class) {
                if (instance == null) {
                    instance = new UploadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Starts the upload on an IO thread and returns at once. The outcome goes to listener, unless
     * task is cancelled first.
     *
     * @param type   the upload kind; 0 is the plain form upload
     * @param params extra form fields sent with the file, may be null
     */
    public void upload(final int type, final String filePath, final String key, final String token,
                       final Map<String, String> params, final UploadListener listener,
                       final UploadTask task) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                doUpload(type, filePath, key, token, params, listener, task);
            }
        }, "upload_file", ThreadPriority.IO);
    }

    void doUpload(int type, String filePath, String key, String token, Map<String, String> params,
                  UploadListener listener, UploadTask task) {
        File file = new File(filePath);
        if (!file.isFile()) {
            Logger.e(TAG, "file not found: %s", filePath);
            listener.onFailure("file not found");
            return;
        }
        MultipartBody.Builder body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("token", token == null ? "" : token)
                .addFormDataPart("key", key == null ? "" : key);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                body.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }
        body.addFormDataPart("file", file.getName(),
                RequestBody.create(MediaType.parse("application/octet-stream"), file));
        Call call = client.newCall(new Request.Builder().url(uploadHost).post(body.build()).build());
        if (task != null) {
            task.attach(call);
        }
        Logger.i(TAG, "upload type %d, key %s, size %d", type, key, file.length());
        try (Response response = call.execute()) {
            String text = response.body() == null ? "" : response.body().string();
            if (task != null && task.isCancelled()) {
                return;
            }
            if (response.isSuccessful()) {
                listener.onSuccess(text);
            } else if (response.code() == CODE_TOKEN_EXPIRED) {
                listener.onTokenExpired(text);
            } else {
                Logger.e(TAG, "upload failed, code %d", response.code());
                listener.onFailure(text);
            }
        } catch (IOException e) {
            if (task != null && task.isCancelled()) {
                Logger.i(TAG, "upload cancelled, key %s", key);
                return;
            }
            Logger.e(TAG, "upload failed, " + e.getMessage());
            listener.onFailure(e.getMessage());
        }
    }
}
