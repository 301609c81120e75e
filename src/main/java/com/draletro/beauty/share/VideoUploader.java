package com.draletro.beauty.share;

import android.os.Looper;

import com.lemon.faceu.common.config.ApiEndpoints;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.http.HttpScene;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks the app server where a shared video may be uploaded: a file name, an upload token for the
 * object store, the video's future URL and the server's extra share info (the share page base).
 * Failure hands over nulls.
 */
public class VideoUploader implements HttpScene.HttpSceneListener {

    private static final String TAG = "VideoUploader";

    public interface VideoUploadListener {
        void onUploadInfo(String filename, String fileToken, String videoUrl, String extraInfo);
    }

    private final String localPath;
    private final VideoUploadListener listener;

    /**
     * @param localPath the file that will be uploaded; only its extension is sent
     */
    public VideoUploader(String localPath, VideoUploadListener listener) {
        this.localPath = localPath;
        this.listener = listener;
    }

    public void start() {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", AppEnvironment.getInstance().getAccount().getUid());
        params.put("token", AppEnvironment.getInstance().getAccount().getToken());
        params.put("format", ImageUploader.extensionOf(localPath));
        HttpScene scene = new HttpScene(ApiEndpoints.uploadVideoUrl, params, Looper.getMainLooper());
        AppEnvironment.getInstance().getSceneQueue().execute(scene, this);
    }

    @Override
    public void onSceneSuccess(HttpScene scene, JSONObject response) {
        JSONObject data = response.optJSONObject("data");
        if (data == null) {
            onSceneFailed(scene, response);
            return;
        }
        Logger.i(TAG, "upload info, filename: %s", data.optString("filename"));
        listener.onUploadInfo(data.optString("filename"), data.optString("qiniutoken"),
                data.optString("url"), data.optString("extra", null));
    }

    @Override
    public void onSceneFailed(HttpScene scene, JSONObject response) {
        Logger.e(TAG, "request upload info failed");
        listener.onUploadInfo(null, null, null, null);
    }
}
