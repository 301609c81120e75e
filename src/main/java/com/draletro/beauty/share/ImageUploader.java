package com.draletro.beauty.share;

import com.lemon.faceu.common.http.HttpSceneGetQiniuTokenByJson;
import com.lemon.faceu.sdk.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the app server where a shared picture may be uploaded: a file name, an upload token for
 * the object store and the picture's future URL. Failure hands over nulls.
 */
public class ImageUploader {

    private static final String TAG = "ImageUploader";

    /** The uploads of the share page. */
    static final String SHARE_TYPE = "share";

    public interface ImageUploadListener {
        void onUploadInfo(String filename, String fileToken, String coverUrl);
    }

    private final ImageUploadListener listener;

    public ImageUploader(ImageUploadListener listener) {
        this.listener = listener;
    }

    /**
     * @param localPath the file that will be uploaded; only its extension is sent
     */
    public void requestUploadInfo(String localPath) {
        JSONObject body = new JSONObject();
        try {
            body.put("type", SHARE_TYPE);
            body.put("format", extensionOf(localPath));
        } catch (JSONException e) {
            Logger.e(TAG, "build body failed, " + e.getMessage());
        }
        new HttpSceneGetQiniuTokenByJson(body, new HttpSceneGetQiniuTokenByJson.QiniuTokenByJsonCallback() {
            @Override
            public void onUploadToken(boolean succ, String filename, String qiniuToken, String url) {
                Logger.i(TAG, "upload info, succ: %b, filename: %s", succ, filename);
                listener.onUploadInfo(filename, qiniuToken, url);
            }
        }).start();
    }

    static String extensionOf(String path) {
        int dot = path == null ? -1 : path.lastIndexOf('.');
        return dot < 0 ? HttpSceneGetQiniuTokenByJson.FORMAT_JPG : path.substring(dot + 1);
    }
}
