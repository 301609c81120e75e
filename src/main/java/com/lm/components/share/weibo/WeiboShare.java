/*
 * Hands each Weibo share to WeiboShareActivity. A share method reads the activity from a weak
 * reference, packs the app id, the payload and a WeiboConstants type code into intent extras, and
 * starts that activity. When the activity is gone or finishing, the method instead reports error
 * code 1 through the ShareListenerDispatcher singleton, not through the listener given to the
 * constructor.
 */
package com.lm.components.share.weibo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.lm.components.share.ShareHandler;
import com.lm.components.share.ShareListener;
import com.lm.components.share.ShareListenerDispatcher;
import com.lm.components.share.ShareType;
import com.sina.weibo.sdk.WbSdk;

import java.lang.ref.WeakReference;

/**
 * @Decription 微博分享
 * <p>
 */
public class WeiboShare extends ShareHandler {


    private String appId;
    /**
     * Weak so the handler does not keep the activity alive; every method checks both that it is
     * still reachable and that it is not finishing before using it.
     */
    private WeakReference<Activity> activityRef;

    /**
     * 分享范围应用程序可以获取到哪些数据。如果传多个Scope，应用程序会获取到它们的并集,目前只支持以下SCOPE：
     * 邮件地址Scope.EMAIL             "email"
     * 直接消息Scope.DIRECT_MESSAGES_READ      "direct_messages_read"
     * 直接消息写Scope.DIRECT_MESSAGES_WRITE      "direct_messages_write"
     * 好友Scope.FRIENDSHIPS_GROUPS_READ      "friendships_groups_read"
     * 分组写Scope.FRIENDSHIPS_GROUPS_WRITE      "friendships_groups_write"
     * 私信接口读取Scope.STATUSES_TO_ME_READ      "statuses_to_me_read"
     * SCOPE = 关注指定微博接口Scope.FOLLOW_APP_OFFICIAL_MICROBLOG "follow_app_official_microblog"
     * Scope.INVITATION_WRITE        "invitation_write"
     */
    private static final String WEIBO_SCOPE =
            "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog," + "invitation_write";


    public WeiboShare(@NonNull ShareListener shareListener, String appId, @NonNull Activity activity) {
        super(shareListener);
        this.appId = appId;
        activityRef = new WeakReference<>(activity);
        activity.getApplicationContext();
        activity.getApplicationContext();
    }

    /**
     * 分享图片
     */
    @Override
    protected void doShareImage(String filePath, Bitmap thumbbitmap, String title, String description) {
        // Only the file path and the description travel; the title and thumbnail are not put on
        // the intent.
        Activity activity = activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            Intent intent = new Intent(activity, WeiboShareActivity.class);
            intent.putExtra(WeiboConstants.KEY_APPID, appId);
            intent.putExtra(WeiboConstants.KEY_FILEPATH, filePath);
            intent.putExtra(WeiboConstants.KEY_DESCRIPTION, description);
            intent.putExtra(WeiboConstants.KEY_TYPE, WeiboConstants.TYPE_IMAGE);
            activity.startActivity(intent);
        } else {
            // Error code 1 and this message are used for an unavailable activity by every method
            // here.
            ShareListenerDispatcher.getInstance().onError(1, "activity has finish or recycler!");
        }
    }

    /**
     * 分享图片加文字
     */
    @Override
    protected void doShareImageAndText(String filePath, String shareText, Bitmap thumbbitmap, String title,
                                       String description) {
        Activity activity = activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            Intent intent = new Intent(activity, WeiboShareActivity.class);
            intent.putExtra(WeiboConstants.KEY_APPID, appId);
            intent.putExtra(WeiboConstants.KEY_FILEPATH, filePath);
            // The title, not the description argument, goes under the description key, and type 2
            // marks a video payload.
            intent.putExtra(WeiboConstants.KEY_DESCRIPTION, title);
            intent.putExtra(WeiboConstants.KEY_TYPE, WeiboConstants.TYPE_VIDEO);
            activity.startActivity(intent);
        } else {
            ShareListenerDispatcher.getInstance().onError(1, "activity has finish or recycler!");
        }
    }

    /**
     * 分享链接
     */
    @Override
    protected void doShareLink(String shareLink, String imageUrl, String shareText, String description, boolean override) {
        Activity activity = activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            Intent intent = new Intent(activity, WeiboShareActivity.class);
            intent.putExtra(WeiboConstants.KEY_APPID, appId);
            // The link goes under the target-URL key instead of the file path key, with type 3
            // marking a webpage.
            intent.putExtra(WeiboConstants.KEY_TARGET_URL, shareLink);
            // The title goes under the description key, as in doShareImageAndText.
            intent.putExtra(WeiboConstants.KEY_DESCRIPTION, shareText);
            intent.putExtra(WeiboConstants.KEY_TYPE, WeiboConstants.TYPE_WEBPAGE);
            activity.startActivity(intent);
        } else {
            ShareListenerDispatcher.getInstance().onError(1, "activity has finish or recycler!");
        }
    }

    /**
     * 检测APP是否安装
     */
    @Override
    public boolean isAppInstalled() {
        Activity activity = activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            // Either the Weibo SDK's own detection or a lookup by package name counts as
            // installed.
            return WbSdk.isWbInstall(activity) ||
                    isPackageInstalled(activity, "com.sina.weibo");
        } else {
            // A missing or finishing activity makes this query return false and also fire an error
            // through the dispatcher, so an install check can trigger an error callback.
            ShareListenerDispatcher.getInstance().onError(1, "activity has finish or recycler!");
            return false;
        }
    }

    /**
     * 获取分享类型
     */
    @Override
    public ShareType getShareType() {
        return ShareType.SHARE_TYPE_WEIBO;
    }

    @Override
    protected void doShareText(String shareText) {

    }
}
