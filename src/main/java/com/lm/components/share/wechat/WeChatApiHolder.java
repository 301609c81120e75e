/*
 * Keeps one process-wide WeChat SDK handle. getInstance lazily creates the holder using
 * double-checked locking on a volatile field, registerApp creates and registers the IWXAPI, and
 * getApi returns that handle, which is null until registerApp has run.
 */
package com.lm.components.share.wechat;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatApiHolder {


    private IWXAPI api;

    private WeChatApiHolder() {
    }

    private static volatile WeChatApiHolder instance;

    public static WeChatApiHolder getInstance() {
        if (instance == null) {
            synchronized (WeChatApiHolder.class) {
                if (instance == null) {
                    instance = new WeChatApiHolder();
                }
            }
        }
        return instance;
    }

    /**
     * Only the first call takes effect; later calls, even with a different app id, keep the
     * existing handle and its registration.
     */
    public void registerApp(Context context, String wechatAppId) {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(context, wechatAppId, true);
            api.registerApp(wechatAppId);
        }
    }

    public IWXAPI getApi() {
        return api;
    }


}
