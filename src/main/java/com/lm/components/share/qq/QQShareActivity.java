/*
 * Performs QQ shares for requests that QQShareBaseActivity has already read from the launching
 * intent. Each share method creates a Tencent instance for the given app id, fills a Bundle with
 * SDK request fields, and calls shareToQQ with the inherited shareListener. That listener reports
 * the outcome to the dispatcher and finishes the activity. Image and link shares also send this
 * app's display label, looked up by getAppName.
 */
package com.lm.components.share.qq;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.tencent.tauth.Tencent;

public class QQShareActivity extends QQShareBaseActivity {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void shareImage(String imagePath, String appId, String title, String desp) {
		// 分享图片
		Tencent mTencent = Tencent.createInstance(appId, this);

		final Bundle params = new Bundle();
		// Only the local image path and the app name are sent, so the title and desp arguments are
		// dropped for image shares.
		params.putInt("req_type", 5);
		params.putString("imageLocalUrl", imagePath);
		params.putString("appName", getAppName());
		params.putInt("cflag", 2);
		mTencent.shareToQQ(this, params, shareListener);
	}

	@Override
	protected void shareUrl(String filePath, String targetUrl, String appId, String title, String desp) {
		// 分享URL
		Tencent mTencent = Tencent.createInstance(appId, this);

		final Bundle params = new Bundle();
		// This uses the same request type as shareLink, but gives a local file under imageLocalUrl
		// instead of a remote imageUrl, and omits the app name.
		params.putInt("req_type", 1);
		params.putString("imageLocalUrl", filePath);
		params.putString("title", title);
		params.putString("summary", desp);
		params.putString("targetUrl", targetUrl);
		params.putInt("cflag", 2);
		mTencent.shareToQQ(this, params, shareListener);
	}

	@Override
	protected void shareLink(String appId, String jumpUrl, String title, String subTitle, String imgUrl,
			boolean moreType) {
		Tencent mTencent = Tencent.createInstance(appId, this);

		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("targetUrl", jumpUrl);
		params.putString("summary", subTitle);
		// The image URL is added only when it is non-null and non-empty, so a link share without a
		// picture leaves the key out of the Bundle.
		if (!TextUtils.isEmpty(imgUrl)) {
			params.putString("imageUrl", imgUrl);
		}
		params.putString("appName", getAppName());
		params.putInt("cflag", 2);
		mTencent.shareToQQ(this, params, shareListener);
	}

	/**
	 * Reads the label resource id of this app's own package and resolves it to a string. If
	 * anything throws, for example a label resource id of 0 because the label is not a resource,
	 * the trace is printed and null is returned. That null is then put into the Bundle unchanged.
	 */
	public synchronized String getAppName() {
		try {
			PackageManager packageManager = this.getPackageManager();
			PackageInfo packageInfo;
			packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
			int labelRes = packageInfo.applicationInfo.labelRes;
			return this.getResources().getString(labelRes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
