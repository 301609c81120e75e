/*
 * Binds the activity-based share flow to WhatsApp by passing its package name and the caller's
 * listener to ActivityShareHandler, tagging itself with the WhatsApp share type.
 */
package com.lm.components.share.whatsapp;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.lm.components.share.ActivityShareHandler;
import com.lm.components.share.ShareListener;
import com.lm.components.share.ShareType;

public class WhatsAppShare extends ActivityShareHandler {
    public WhatsAppShare(@NonNull Activity activity, @NonNull ShareListener shareListener) {
        super(activity, WhatsAppConstants.WHATSAPP_PACKAGE, shareListener);
    }

    /**
     * 获取分享类型
     */
    @Override
    public ShareType getShareType() {
        return ShareType.SHARE_TYPE_WHATSAPP;
    }

    /**
     * 分享文字
     */
    @Override
    protected void doShareText(String shareText) {
        // Delegates unchanged, so WhatsApp text shares use the inherited behaviour.
        super.doShareText(shareText);
    }
}
