package com.draletro.beauty.webjs.bean;

import org.json.JSONObject;

/**
 * What a web page asks to share through the JS bridge: an image (shareType 0, fileName) or a link
 * (shareType 2, url with title, desc, cover and Weibo topic). filePath is the local copy of the
 * image once it has been saved for sharing.
 */
public class ShareParams {
    public int shareType;
    public String fileName;
    public String url;
    public String filePath;
    public String weiboTopic;
    public boolean noEncode;
    public String title;
    public String desc;
    public String coverUrl;

    /**
     * Reads the page's share parameters; keys the page leaves out stay empty.
     */
    public static ShareParams fromJson(JSONObject json) {
        ShareParams params = new ShareParams();
        params.shareType = json.optInt("shareType", 0);
        params.fileName = json.optString("fileName", null);
        params.url = json.optString("url", null);
        params.weiboTopic = json.optString("weiboTopic", null);
        params.noEncode = json.optBoolean("noEncode", false);
        params.title = json.optString("title", null);
        params.desc = json.optString("desc", null);
        params.coverUrl = json.optString("coverUrl", null);
        return params;
    }
}
