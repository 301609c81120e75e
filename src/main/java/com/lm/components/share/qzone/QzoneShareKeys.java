package com.lm.components.share.qzone;

/**
 * Holds the extra keys and type codes that QzoneShareTarget writes. QQShareBaseActivity reads them
 * back through QQShareKeys, so every key and type value here must stay equal to its QQShareKeys
 * counterpart.
 */
class QzoneShareKeys {
	static final String KEY_APPID = "key_appid";
	static final String KEY_TITLE = "key_title";
	static final String KEY_DESCRIPTION = "key_description";
	static final String KEY_FILEPATH = "key_filepath";
	static final String KEY_TYPE = "key_type";
	static final String KEY_TARGET_URL = "key_targetUrl";
	static final String KEY_JUMP_URL = "key_jump_url";

	static final String KEY_SUBTITLE = "subtitle";
	static final String PKG_QQ = "com.tencent.mobileqq";

	/**
	 * 分享图片
	 */
	final static int TYPE_IMAGE = 1;

	/**
	 * 分享视频
	 */
	final static int TYPE_VIDEO = 2;
	final static int TYPE_JUMP_URL = 3;
}
