package com.lm.components.share.qq;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.lm.components.share.ShareHandler;
import com.lm.components.share.ShareListener;
import com.lm.components.share.ShareListenerDispatcher;
import com.lm.components.share.ShareType;
import com.tencent.tauth.Tencent;

import java.lang.ref.WeakReference;

/**
 * ShareHandler for QQ that hands each share request to QQShareActivity through an intent. Every
 * share method first checks that the held activity is still alive and not finishing; otherwise it
 * reports error code 1 through the dispatcher and stops. A live activity has the arguments packed
 * under QQShareKeys names with a type code, and QQShareActivity is started to make the SDK call
 * and report the result. Bitmap arguments are never put into the intent; only paths, URLs and text
 * travel.
 */
public class QQShareTarget extends ShareHandler {
	/**
	 * The activity is held weakly, so this handler does not keep it alive. Each use must therefore
	 * re-check it for null.
	 */
	private WeakReference<Activity> activityRef;
	private String appId;

	public QQShareTarget(ShareListener shareListener, @NonNull String appId, @NonNull Activity activity) {
		super(shareListener);
		this.appId = appId;
		activityRef = new WeakReference<>(activity);
	}

	@Override
	public ShareType getShareType() {
		return ShareType.SHARE_TYPE_TECENTQQ;
	}

	@Override
	protected void doShareImage(String path, Bitmap bitmap, String title, String desp) {
		Activity activity = activityRef.get();
		if (activity == null || activity.isFinishing()) {
			ShareListenerDispatcher.getInstance().onError(1, "activity has finish or recycler!");
			return;
		}

		Intent intent = new Intent(activity, QQShareActivity.class);
		intent.putExtra(QQShareKeys.KEY_APPID, appId);
		intent.putExtra(QQShareKeys.KEY_TITLE, title);
		intent.putExtra(QQShareKeys.KEY_DESCRIPTION, desp);
		intent.putExtra(QQShareKeys.KEY_FILEPATH, path);
		// TYPE_IMAGE routes to QQShareActivity.shareImage, which ignores the title and
		// description.
		intent.putExtra(QQShareKeys.KEY_TYPE, QQShareKeys.TYPE_IMAGE);
		activity.startActivity(intent);
	}

	@Override
	protected void doShareImageAndText(String path, String targetUrl, Bitmap bitmap, String title, String desp) {
		Activity activity = activityRef.get();
		if (activity == null || activity.isFinishing()) {
			ShareListenerDispatcher.getInstance().onError(1, "activity has finish or recycler!");
			return;
		}

		Intent intent = new Intent(activity, QQShareActivity.class);
		intent.putExtra(QQShareKeys.KEY_APPID, appId);
		intent.putExtra(QQShareKeys.KEY_TITLE, title);
		intent.putExtra(QQShareKeys.KEY_DESCRIPTION, desp);
		intent.putExtra(QQShareKeys.KEY_TARGET_URL, targetUrl);
		intent.putExtra(QQShareKeys.KEY_FILEPATH, path);
		// TYPE_VIDEO routes to shareUrl, which sends a QQ link share with targetUrl as the link
		// and path as its local image.
		intent.putExtra(QQShareKeys.KEY_TYPE, QQShareKeys.TYPE_VIDEO);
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
		Intent intent = new Intent(activity, QQShareActivity.class);
		intent.putExtra(QQShareKeys.KEY_APPID, appId);
		intent.putExtra(QQShareKeys.KEY_TYPE, QQShareKeys.TYPE_JUMP_URL);
		intent.putExtra(QQShareKeys.KEY_JUMP_URL, jumpUrl);
		intent.putExtra(QQShareKeys.KEY_TITLE, title);
		intent.putExtra(QQShareKeys.KEY_SUBTITLE, subTitle);
		// imgUrl travels under the file-path key, and the base activity passes it to shareLink as
		// the image URL.
		intent.putExtra(QQShareKeys.KEY_FILEPATH, imgUrl);
		activityRef.get().startActivity(intent);
	}

	@Override
	public boolean isAppInstalled() {
		Activity activity = activityRef.get();
		if (activity == null || activity.isFinishing()) {
			ShareListenerDispatcher.getInstance().onError(1, "activity has finish or recycler!");
			return false;
		}
		//检查QQ和支持的版本
		Tencent mTencent = Tencent.createInstance(appId, activity.getApplicationContext());
		// The checks short-circuit, so the package lookups run only when the SDK check returns
		// false.
		return mTencent.isQQInstalled(activity) || isPackageInstalled(activity, QQShareKeys.PKG_QQ)
				|| isPackageInstalled(activity, QQShareKeys.PKG_QQ_I)
				|| isPackageInstalled(activity, QQShareKeys.PKG_QQ_LITE);

	}

}
