/*
 * Shares to WeChat Moments through WeChatShareBase by returning scene 1, with its own minimum
 * WeChat API level in the install check.
 */
package com.lm.components.share.wechat;

import android.content.Context;

import com.lm.components.share.ShareListener;
import com.lm.components.share.ShareType;

/**
 * @Decription 分享微信朋友圈
 * <p>
 */
public class WeChatMomentsShare extends WeChatShareBase {



    public WeChatMomentsShare(String wechatAppId, ShareListener shareListener, Context context) {
        super(wechatAppId,shareListener,context);
    }

    /**
     * 获取分享类型
     */
    @Override
    public ShareType getShareType() {
        return ShareType.SHARE_TYPE_WECHATTIMELINE;
    }

    /**
     * 检测APP是否安装
     */
    @Override
    public boolean isAppInstalled() {
        // Uses a different threshold from the chat share; the check passes only when the reported
        // level exceeds it, and it relies on the handle the base constructor registered.
        return WeChatApiHolder.getInstance().getApi().getWXAppSupportAPI() > 0x21020001;
    }

    // 获取场景。 0- 微信聊天界面  1-微信朋友圈  2-微信收藏
    @Override
    protected int getScene() {
        return 1;
    }

    @Override
    protected void doShareText(String shareText) {

    }
}
