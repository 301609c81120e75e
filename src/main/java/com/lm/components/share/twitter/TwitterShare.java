/*
 * Binds the generic activity-based share flow to the Twitter app by passing its package name and
 * the caller's listener to ActivityShareHandler, and tags itself with the Twitter share type.
 */
package com.lm.components.share.twitter;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.lm.components.share.ActivityShareHandler;
import com.lm.components.share.ShareListener;
import com.lm.components.share.ShareType;

public class TwitterShare extends ActivityShareHandler {
    public TwitterShare(@NonNull Activity activity,@NonNull ShareListener shareListener) {
        super(activity, TwitterConstants.TWITTER_PACKAGE, shareListener);
    }

    /**
     * 返回分享类型
     */
    @Override
    public ShareType getShareType() {
        return ShareType.SHARE_TYPE_TWITTER;
    }

    @Override
    protected void doShareText(String shareText) {

    }

}
