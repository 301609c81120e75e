/*
 * Performs Qzone shares for requests decoded by QQShareBaseActivity, whose listener reports the
 * outcome and closes the activity. Images and video go to the SDK's publishToQzone, while links go
 * to shareToQzone. Each call uses a Tencent instance created for the supplied app id.
 */
package com.lm.components.share.qzone;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.lm.components.share.qq.QQShareBaseActivity;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

public class QzoneShareActivity extends QQShareBaseActivity {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void shareImage(String imagePath, String appId, String title, String desp) {
		// 分享图片
		Tencent mTencent = Tencent.createInstance(appId, this);

		final Bundle params = new Bundle();
		// The local image path is wrapped in a one-element list under imageUrl, and the title is
		// not sent.
		params.putInt("req_type", 3);
		params.putString("summary", desp);
		ArrayList<String> imageUrl = new ArrayList<>();
		imageUrl.add(imagePath);
		params.putStringArrayList("imageUrl", imageUrl);
		mTencent.publishToQzone(this, params, shareListener);
	}

	@Override
	protected void shareUrl(String filePath, String targetUrl, String appId, String title, String desp) {
		// 分享视频
		Tencent mTencent = Tencent.createInstance(appId, this);

		final Bundle params = new Bundle();
		params.putInt("req_type", 4);
		// The summary is fixed to an empty string. title, desp and targetUrl are not sent; only
		// the video file path is.
		params.putString("summary", "");
		params.putString("videoPath", filePath);
		mTencent.publishToQzone(this, params, shareListener);
	}

	@Override
	protected void shareLink(String appId, String jumpUrl, String title, String subTitle, String imgUrl,
			boolean moreType) {
		Tencent mTencent = Tencent.createInstance(appId, this);

		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("summary", subTitle);
		params.putString("targetUrl", jumpUrl);
		ArrayList<String> imageList = new ArrayList<>();
		// imgUrl is added as is, so a null or empty value still yields a one-element list.
		imageList.add(imgUrl);
		params.putStringArrayList("imageUrl", imageList);
		mTencent.shareToQzone(this, params, shareListener);
	}
}
