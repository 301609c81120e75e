/*
 * Shares through the system with no target app, building on ActivityShareHandler with neither a
 * package name nor a listener.
 */
package com.lm.components.share.system;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.lm.components.share.ActivityShareHandler;
import com.lm.components.share.ShareType;

/**
 * @Decription
 * <p> 调用系统分享，不指定目标应用
 */
public class SystemShare extends ActivityShareHandler {
    public SystemShare(@NonNull Activity activity) {
        super(activity, null, null);
    }

    /**
     * 获取分享类型
     */
    @Override
    public ShareType getShareType() {
        return ShareType.SHARE_TYPE_SYSTEM;
    }

    /**
     * 检测APP是否安装
     */
    @Override
    public boolean isAppInstalled() {
        // With no package to look up, install checks always pass.
        return true;
    }
}
