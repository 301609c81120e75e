/*
 * Reports a chat screenshot to the server. The constructor puts the signed-in account's uid, token
 * and current msgid, plus the given fuid, into a parameter map, and start passes that map to the
 * app's request sender for the chat screenshot endpoint.
 */
package com.lemon.faceu.common.http;

import com.lemon.faceu.common.config.ApiEndpoints;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 上报聊天截图
 */
public class ChatScreenshotScene {
    static final String TAG = "HttpSceneChatScreenshot";

    Map<String, Object> params;

    /**
     * The account is read here, so start sends these values even if the account changes before it
     * is called.
     */
    public ChatScreenshotScene(String fuid) {
        params = new HashMap<String, Object>();
        params.put("uid", AppEnvironment.getInstance().getAccount().getUid());
        params.put("token", AppEnvironment.getInstance().getAccount().getToken());
        params.put("msgid", String.valueOf(AppEnvironment.getInstance().getAccount().getMsgId()));
        params.put("fuid", fuid);
        Logger.d(TAG,"talkerid:"+fuid);
    }

    public void start() {
        AppEnvironment.getInstance().getRequestSender().sendRequest(ApiEndpoints.chatScreenshotUrl, "chat_screenshot", params);
    }
}
