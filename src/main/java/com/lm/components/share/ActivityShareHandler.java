/*
 * Base for share targets that hand content to other apps through ShareIntents, bound to an
 * Activity held weakly. Each doShare hook first confirms the Activity still exists and is not
 * finishing, and reports ERROR_ACTIVITY_FINISHED otherwise. It then calls a protected helper that
 * makes a package-targeted or a general ShareIntents call, depending on whether packageName is
 * empty. The helpers report onSuccess once ShareIntents returns and ERROR_SHARE_FAILED with the
 * exception text if it throws, all through ShareListenerDispatcher.
 */
package com.lm.components.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

/**
 * 使用 Activity 转发的分享基类
 */
public abstract class ActivityShareHandler extends ShareHandler {

    /**
     * Weak so that a handler outliving its screen does not keep the Activity alive; every use
     * re-reads it and treats null the same as a finishing Activity.
     */
    private WeakReference<Activity> activityRef;
    /**
     * The target app; null or empty means no specific app, which also makes isAppInstalled report
     * true.
     */
    @Nullable
    private String packageName;

    public ActivityShareHandler(@NonNull Activity activity, @Nullable String packageName, @Nullable ShareListener listener) {
        super(listener);
        this.activityRef = new WeakReference<>(activity);
        this.packageName = packageName;
    }

    @Override
    protected void doShareImage(String path, Bitmap overlyBitmap, String title, String description) {
        Activity activity = activityRef.get();
        if(activity == null || activity.isFinishing()){
            ShareListenerDispatcher.getInstance().onError(ShareConstants.ERROR_ACTIVITY_FINISHED,ShareConstants.MSG_ACTIVITY_FINISHED);
            return;
        }
        shareImageViaIntent(activity, path, packageName);
    }

    @Override
    protected void doShareImageAndText(String path, String text, Bitmap previewBitmap, String title, String description) {
        Activity activity = activityRef.get();
        if(activity == null || activity.isFinishing()){
            ShareListenerDispatcher.getInstance().onError(ShareConstants.ERROR_ACTIVITY_FINISHED,ShareConstants.MSG_ACTIVITY_FINISHED);
            return;
        }
        shareImageAndTextViaIntent(activity,text,packageName);
    }

    @Override
    protected void doShareLink(String link, String thumbPath, String title, String description,boolean isNativeH5) {
        Activity activity = activityRef.get();
        if(activity == null || activity.isFinishing()){
            ShareListenerDispatcher.getInstance().onError(ShareConstants.ERROR_ACTIVITY_FINISHED,ShareConstants.MSG_ACTIVITY_FINISHED);
            return;
        }
        shareLinkViaIntent(activity, link, packageName, description);
    }

    @Override
    protected void doShareText(String text) {
        Activity activity = activityRef.get();
        if(activity == null || activity.isFinishing()){
            ShareListenerDispatcher.getInstance().onError(ShareConstants.ERROR_ACTIVITY_FINISHED,ShareConstants.MSG_ACTIVITY_FINISHED);
            return;
        }
        shareTextViaIntent(activity, text, packageName);
    }

    /**
     * onSuccess is sent as soon as the ShareIntents call returns without throwing; any exception,
     * of any type, becomes ERROR_SHARE_FAILED with e.toString() as the message.
     */
    protected void shareImageViaIntent(@NonNull Activity activity, @NonNull String imagePath, String packageName) {
        try {
            if (TextUtils.isEmpty(packageName)) {
                ShareIntents.shareImage(activity, imagePath);
            } else {
                ShareIntents.shareImage(activity, imagePath, packageName);
            }
            ShareListenerDispatcher.getInstance().onSuccess();
        } catch (Exception e) {
            ShareListenerDispatcher.getInstance().onError(ShareConstants.ERROR_SHARE_FAILED, e.toString());
        }
    }

    /**
     * Only the text reaches ShareIntents here; with no packageName it falls back to a plain text
     * share, otherwise shareImageAndText gets the text and the package.
     */
    protected void shareImageAndTextViaIntent(@NonNull Activity activity, @NonNull String text, String packageName) {
        try {
            if (TextUtils.isEmpty(packageName)) {
                ShareIntents.shareText(activity, text);
            } else {
                ShareIntents.shareImageAndText(activity, text, packageName);
            }
            ShareListenerDispatcher.getInstance().onSuccess();
        } catch (Exception e) {
            ShareListenerDispatcher.getInstance().onError(ShareConstants.ERROR_SHARE_FAILED, e.toString());
        }
    }

    /**
     * The description is passed in both branches and may be null.
     */
    protected void shareLinkViaIntent(@NonNull Activity activity, @NonNull String link, String packageName, @Nullable String description) {
        try {
            if (TextUtils.isEmpty(packageName)) {
                ShareIntents.shareLink(activity, link, description);
            } else {
                ShareIntents.shareLinkWithPackage(activity, link, description, packageName);
            }
            ShareListenerDispatcher.getInstance().onSuccess();
        } catch (Exception e) {
            ShareListenerDispatcher.getInstance().onError(ShareConstants.ERROR_SHARE_FAILED, e.toString());
        }
    }

    /**
     * Unlike the other helpers, this one does not branch on an empty package: packageName goes to
     * shareTextWithPackage as is, possibly null or empty.
     */
    protected void shareTextViaIntent(@NonNull Activity activity, @NonNull String text, String packageName) {
        try {
            ShareIntents.shareTextWithPackage(activity, text, packageName);
            ShareListenerDispatcher.getInstance().onSuccess();
        } catch (Exception e) {
            ShareListenerDispatcher.getInstance().onError(ShareConstants.ERROR_SHARE_FAILED, e.toString());
        }
    }

    /**
     * An empty packageName returns true without any lookup, so a null name yields true. A finished
     * or collected Activity reports ERROR_ACTIVITY_FINISHED and returns false, and the calling
     * share method then also sends onNotInstalled.
     */
    @Override
    public boolean isAppInstalled(){
        Activity activity = activityRef.get();
        if(activity == null || activity.isFinishing()){
            ShareListenerDispatcher.getInstance().onError(ShareConstants.ERROR_ACTIVITY_FINISHED,ShareConstants.MSG_ACTIVITY_FINISHED);
            return false;
        }
        if (TextUtils.isEmpty(packageName)) {
            return true;
        }
        return isPackageInstalled(activity,packageName);
    }

}
