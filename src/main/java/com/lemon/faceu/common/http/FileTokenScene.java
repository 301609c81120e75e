/*
 * Requests a server file name and upload token for a file prefix. start sends the account uid,
 * token and the prefix through the app's scene queue, with this object as listener. The reply
 * becomes one TokenCallback.onResult call: true with both values on success, or false with nulls
 * on failure or an unreadable reply.
 */
package com.lemon.faceu.common.http;

import android.os.Looper;

import com.lemon.faceu.common.config.ApiEndpoints;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FileTokenScene implements HttpScene.HttpSceneListener {

	static final String TAG = "HttpSceneReqFileToken";

	String filePrefix;
	TokenCallback callback;

	public FileTokenScene(String filePrefix, TokenCallback cb) {
		this.filePrefix = filePrefix;
		this.callback = cb;
	}

	public void start() {
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("uid", AppEnvironment.getInstance().getAccount().getUid());
		params.put("token", AppEnvironment.getInstance().getAccount().getToken());
		params.put("filepre", filePrefix);

		HttpScene scene = new HttpScene(ApiEndpoints.selfDefUploadUrl, params, Looper.getMainLooper());
		AppEnvironment.getInstance().getSceneQueue().execute(scene, FileTokenScene.this);
	}

	@Override
	public void onSceneSuccess(HttpScene scene, JSONObject data) {
		String fileName = "";
		String qiniuToken = "";
		try {
			// Expects the reply shaped as data.filename and data.qiniutoken. A missing key or
			// wrong type throws and is routed to onSceneFailed, so the callback still gets one
			// call, with false.
			JSONObject jsData = data.getJSONObject("data");
			fileName = jsData.getString("filename");
			qiniuToken = jsData.getString("qiniutoken");
		} catch (JSONException e) {
			Logger.e(TAG, "parse data failed, " + e.getMessage());
			onSceneFailed(scene, data);
			return;
		}

		// The callback is optional; with none, the result is dropped.
		if (callback != null) {
			callback.onResult(true, fileName, qiniuToken);
		}
	}

	@Override
	public void onSceneFailed(HttpScene scene, JSONObject data) {
		if (callback != null) {
			callback.onResult(false, null, null);
		}
	}

	public interface TokenCallback {
		void onResult(boolean bSuccess, String fileName, String tokenFile);
	}
}
