package com.draletro.beauty.webjs.task;

import com.draletro.beauty.webjs.WebJSActivity;
import com.lemon.faceu.common.utils.AppUtils2;

/**
 * A share asked for by a web page, run on the web screen. When none of the share apps the share
 * row offers (WeChat, QQ, Weibo) is installed, the share goes through the system chooser.
 */
public abstract class ShareTaskBase extends WebJsTask {

    static final String[] SHARE_APP_PACKAGES = {"com.tencent.mm", "com.tencent.mobileqq", "com.sina.weibo"};

    public ShareTaskBase(WebJSActivity activity, TaskCallback callback) {
        super(activity, callback);
    }

    protected boolean useSystemShare() {
        for (String pkg : SHARE_APP_PACKAGES) {
            if (AppUtils2.isAppInstalled(mActivity, pkg)) {
                return false;
            }
        }
        return true;
    }
}
