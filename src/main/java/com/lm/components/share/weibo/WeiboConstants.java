/*
 * Intent extra keys and payload type codes that WeiboShare puts on the intent it sends to
 * WeiboShareActivity; the type code picks image, video or webpage.
 */
package com.lm.components.share.weibo;

class WeiboConstants {

    static final int TYPE_IMAGE = 1;
    static final int TYPE_VIDEO = 2;
    static final int TYPE_WEBPAGE = 3;

    static final String KEY_APPID = "key_appid";
    static final String KEY_FILEPATH = "key_filepath";
    static final String KEY_DESCRIPTION = "key_description";
    static final String KEY_TYPE = "key_type";
    static final String KEY_TARGET_URL = "key_targetUrl";
}
