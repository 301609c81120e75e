package com.lm.components.share;

/**
 * One value per target platform, returned by Sharer.getShareType.
 */
public enum ShareType {
    SHARE_TYPE_WECHAT,              //微信
    SHARE_TYPE_WECHATTIMELINE,      //微信朋友圈
    SHARE_TYPE_TECENTQQ,            //腾讯 QQ
    SHARE_TYPE_QZONE,               //QQ 空间
    SHARE_TYPE_WEIBO,               //新浪微博
    SHARE_TYPE_FACEBOOK,            //Facebook
    SHARE_TYPE_TWITTER,             //推特
    SHARE_TYPE_WHATSAPP,            //WhatsAPP
    SHARE_TYPE_LINE,                //Line
    SHARE_TYPE_INSTAGRAM,           //Instagram
    SHARE_TYPE_SYSTEM
}
