/*
 * Turns share requests into WeChat SDK messages. The constructor validates its inputs and
 * registers the app once through WeChatApiHolder, each doShare method wraps its payload in an SDK
 * media object, and the request goes out with the scene the subclass returns from getScene. The
 * SDK handle is shared by every subclass, so the first app id registered is the one all of them
 * use.
 */
package com.lm.components.share.wechat;

import android.content.Context;
import android.graphics.Bitmap;

import com.lm.components.share.ShareHandler;
import com.lm.components.share.ShareListener;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

abstract class WeChatShareBase extends ShareHandler {

    /**
     * Throws IllegalArgumentException for a null context or app id before the app is registered;
     * only the application context is handed on, so the SDK is not given the caller's activity.
     */
    public WeChatShareBase(String wechatAppId, ShareListener shareListener, Context context) {
        super(shareListener);
        if (context == null) {
            throw new IllegalArgumentException("context cann't be null!");
        }
        if (wechatAppId == null) {
            throw new IllegalArgumentException("wechatAppId cann't be null!");
        }
        WeChatApiHolder.getInstance().registerApp(context.getApplicationContext(), wechatAppId);
    }


    // 获取场景。 0- 微信聊天界面  1-微信朋友圈  2-微信收藏
    protected abstract int getScene();

    @Override
    protected void doShareImage(String imageFilePath, Bitmap thumb,String title,String description) {
        WXImageObject mediaObject = new WXImageObject();
        mediaObject.setImagePath(imageFilePath);
        // The transaction id is the media kind followed by the current millisecond count, so image
        // and video requests can be told apart by their prefix.
        String transaction = "picture" + String.valueOf(System.currentTimeMillis());
        sendMessage(mediaObject, thumb, title, description, transaction);
    }

    @Override
    protected void doShareImageAndText(String imageFilePath, String shareText,Bitmap thumb, String title, String description) {
        WXVideoObject mediaObject = new WXVideoObject();
        // The share text is carried as the video URL of a video message rather than as a separate
        // text object.
        mediaObject.videoUrl = shareText;
        String transaction = "video" + String.valueOf(System.currentTimeMillis());
        sendMessage(mediaObject, thumb, title, description, transaction);
    }

    private void sendMessage(WXMediaMessage.IMediaObject mediaObject, Bitmap thumb, String title, String description, String transaction) {
        IWXAPI api = WeChatApiHolder.getInstance().getApi();

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = mediaObject;
        msg.setThumbImage(thumb);
        msg.title = title;
        msg.description = description;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = transaction;
        req.message = msg;
        // Scene comes from the subclass: 0 sends to a chat, 1 to Moments.
        req.scene = getScene();
        api.sendReq(req);
    }

    @Override
    protected void doShareLink(String shareLink, String imageUrl, String title, String description, boolean override) {
        IWXAPI wxapi = WeChatApiHolder.getInstance().getApi();
        WXTextObject textObject = new WXTextObject();
        textObject.text = title;

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareLink;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObject;
        msg.title = title;
        msg.mediaObject = webpage;
        msg.description = description;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = getScene();
        wxapi.sendReq(req);
    }
}
