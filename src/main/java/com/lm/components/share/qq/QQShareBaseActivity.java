/*
 * Base activity for QQ and Qzone sharing. It reads a share request from the launching intent's
 * extras, uses the type code to pick one of three abstract share methods, and relays the SDK's
 * result. The shared shareListener forwards success, error or cancel to the
 * ShareListenerDispatcher singleton and then finishes the activity, so each launch handles one
 * share. The SDK's result comes back through onActivityResult, which hands it to
 * Tencent.onActivityResultData so that shareListener fires.
 */
package com.lm.components.share.qq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.lm.components.share.ShareListenerDispatcher;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public abstract class QQShareBaseActivity extends Activity {
	/**
	 * This is a single listener instance that subclasses pass to every SDK call. Each callback
	 * finishes the activity after reporting.
	 */
	protected IUiListener shareListener = new IUiListener() {
		@Override
		public void onComplete(Object o) {
			ShareListenerDispatcher.getInstance().onSuccess();
			finish();
		}

		@Override
		public void onError(UiError uiError) {
			// Failures reported by the SDK use error code 2, while the share targets use code 1
			// when their activity is gone.
			ShareListenerDispatcher.getInstance().onError(2, "share failure!");
			finish();
		}

		@Override
		public void onCancel() {
			ShareListenerDispatcher.getInstance().onCancel();
			finish();
		}

	};

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bd = getIntent().getExtras();
		// A missing type extra reads as 0 and falls to the default branch. In that case nothing is
		// shared.
		int showType = bd.getInt(QQShareKeys.KEY_TYPE);
		String appId = bd.getString(QQShareKeys.KEY_APPID);
		String desp = bd.getString(QQShareKeys.KEY_DESCRIPTION);
		String title = bd.getString(QQShareKeys.KEY_TITLE);
		String filePath = bd.getString(QQShareKeys.KEY_FILEPATH);
		String subTitle = bd.getString(QQShareKeys.KEY_SUBTITLE);

		switch (showType) {
		case QQShareKeys.TYPE_IMAGE:
			shareImage(filePath, appId, title, desp);
			break;

		case QQShareKeys.TYPE_VIDEO:
			String targetUrl = bd.getString(QQShareKeys.KEY_TARGET_URL);
			shareUrl(filePath, targetUrl, appId, title, desp);
			break;
		// For links, the KEY_FILEPATH extra carries the image URL. moreType is always passed as
		// true here.
		case QQShareKeys.TYPE_JUMP_URL:
			String jumpUrl = bd.getString(QQShareKeys.KEY_JUMP_URL);
			shareLink(appId, jumpUrl, title, subTitle, filePath, true);
			break;

		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results with request code 10103 or 10104 are routed to the SDK. Every result still
		// reaches the superclass afterwards.
		if (requestCode == 10103 || requestCode == 10104) {
			Tencent.onActivityResultData(requestCode, resultCode, data, shareListener);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected abstract void shareImage(String filePath, String appId, String title, String desp);

	protected abstract void shareUrl(String filePath, String targetUrl, String appId, String title, String desp);

	protected abstract void shareLink(String appId, String jumpUrl, String title, String subTitle, String imgUrl,
			boolean moreType);
}
