package com.lm.components.share.qzone;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.lm.components.share.ShareHandler;
import com.lm.components.share.ShareListener;
import com.lm.components.share.ShareListenerDispatcher;
import com.lm.components.share.ShareType;

import java.lang.ref.WeakReference;

/**
 * ShareHandler for Qzone that forwards share requests to QzoneShareActivity. Each share method
 * checks that the weakly held activity is alive and not finishing; otherwise it reports error code
 * 1 through the dispatcher and returns. It then packs its arguments under QzoneShareKeys names
 * with a type code and starts QzoneShareActivity, whose base class dispatches on that code. Bitmap
 * arguments are not forwarded.
 */
public class QzoneShareTarget extends ShareHandler {
	private WeakReference<Activity> activityRef;
	private String appId;

	public QzoneShareTarget(ShareListener shareListener, @NonNull String appId, @NonNull Activity activity) {
		super(shareListener);
		this.appId = appId;
		activityRef = new WeakReference<>(activity);
	}

	@Override
	public ShareType getShareType() {
		return ShareType.SHARE_TYPE_QZONE;
	}

	@Override
	protected void doShareImage(String path, Bitmap bitmap, String title, String desp) {
		Activity activity = activityRef.get();
		if (activity == null || activity.isFinishing()) {
			ShareListenerDispatcher.getInstance().onError(1, "activity has finish or recycler!");
			return;
		}

		Intent intent = new Intent(activity, QzoneShareActivity.class);
		intent.putExtra(QzoneShareKeys.KEY_APPID, appId);
		intent.putExtra(QzoneShareKeys.KEY_TITLE, title);
		intent.putExtra(QzoneShareKeys.KEY_DESCRIPTION, desp);
		intent.putExtra(QzoneShareKeys.KEY_FILEPATH, path);
		intent.putExtra(QzoneShareKeys.KEY_TYPE, QzoneShareKeys.TYPE_IMAGE);
		// TYPE_IMAGE leads to publishToQzone with the path as the only image and desp as the
		// summary.
		activity.startActivity(intent);
	}

	@Override
	protected void doShareImageAndText(String path, String targetUrl, Bitmap bitmap, String title, String desp) {
		Activity activity = activityRef.get();
		if (activity == null || activity.isFinishing()) {
			ShareListenerDispatcher.getInstance().onError(1, "activity has finish or recycler!");
			return;
		}
		Intent intent = new Intent(activity, QzoneShareActivity.class);
		intent.putExtra(QzoneShareKeys.KEY_APPID, appId);
		intent.putExtra(QzoneShareKeys.KEY_TITLE, title);
		intent.putExtra(QzoneShareKeys.KEY_DESCRIPTION, desp);
		intent.putExtra(QzoneShareKeys.KEY_FILEPATH, path);
		intent.putExtra(QzoneShareKeys.KEY_TARGET_URL, targetUrl);
		// TYPE_VIDEO leads to shareUrl, which publishes the file at path as a video. It sends no
		// title, description or target URL.
		intent.putExtra(QzoneShareKeys.KEY_TYPE, QzoneShareKeys.TYPE_VIDEO);
		activity.startActivity(intent);
	}

	@Override
	protected void doShareText(String text) {

	}

	@Override
	protected void doShareLink(String jumpUrl, String imgUrl, String title, String subTitle, boolean moreType) {
		Activity activity = activityRef.get();
		if (activity == null || activity.isFinishing()) {
			ShareListenerDispatcher.getInstance().onError(1, "activity has finish or recycler!");
			return;
		}
		Intent intent = new Intent(activity, QzoneShareActivity.class);
		intent.putExtra(QzoneShareKeys.KEY_APPID, appId);
		intent.putExtra(QzoneShareKeys.KEY_TYPE, QzoneShareKeys.TYPE_JUMP_URL);
		intent.putExtra(QzoneShareKeys.KEY_JUMP_URL, jumpUrl);
		intent.putExtra(QzoneShareKeys.KEY_TITLE, title);
		intent.putExtra(QzoneShareKeys.KEY_SUBTITLE, subTitle);
		// imgUrl travels under the file-path key and reaches shareLink as its image URL.
		intent.putExtra(QzoneShareKeys.KEY_FILEPATH, imgUrl);
		activityRef.get().startActivity(intent);
	}

	@Override
	public boolean isAppInstalled() {
		Activity activity = activityRef.get();
		if (activity == null || activity.isFinishing()) {
			ShareListenerDispatcher.getInstance().onError(1, "activity has finish or recycler!");
			return false;
		}
		return isPackageInstalled(activity, QzoneShareKeys.PKG_QQ);
	}

}
