/*
 * Shares to a WeChat chat: returning scene 0 tells the shared WeChatShareBase message code where
 * to send, and the install check demands a minimum WeChat API level.
 */
package com.lm.components.share.wechat;

import android.content.Context;

import com.lm.components.share.ShareListener;
import com.lm.components.share.ShareType;

public class WeChatFriendsShare extends WeChatShareBase {


    public WeChatFriendsShare(String wechatAppId, ShareListener shareListener, Context context) {
        super(wechatAppId,shareListener,context);
    }

    /**
     * 获取分享类型
     */
    @Override
    public ShareType getShareType() {
        return ShareType.SHARE_TYPE_WECHAT;
    }

    /**
     * 检测APP是否安装
     */
    @Override
    public boolean isAppInstalled() {
        // True only when the reported API level is strictly above this constant; the handle is
        // present because the base constructor registered it.
        return WeChatApiHolder.getInstance().getApi().getWXAppSupportAPI() > 0x25000004;
    }

    // 获取场景。 0- 微信聊天界面  1-微信朋友圈  2-微信收藏
    @Override
    protected int getScene() {
        return 0;
    }

    @Override
    protected void doShareText(String shareText) {

    }
}
