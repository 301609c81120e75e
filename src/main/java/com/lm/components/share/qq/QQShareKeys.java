/*
 * Holds the intent extra keys and type codes that QQShareTarget writes and QQShareBaseActivity
 * reads, plus the package names checked when detecting a QQ client.
 */
package com.lm.components.share.qq;

class QQShareKeys {
	static final String KEY_APPID = "key_appid";
	static final String KEY_TITLE = "key_title";
	static final String KEY_DESCRIPTION = "key_description";
	static final String KEY_FILEPATH = "key_filepath";
	static final String KEY_TYPE = "key_type";
	static final String KEY_TARGET_URL = "key_targetUrl";
	static final String KEY_JUMP_URL = "key_jump_url";

	static final String KEY_SUBTITLE = "subtitle";

	static final String PKG_QQ = "com.tencent.mobileqq";
	static final String PKG_QQ_LITE = "com.tencent.qqlite";
	static final String PKG_QQ_I = "com.tencent.mobileqqi";//国际版

	/**
	 * 分享图片
	 */
	final static int TYPE_IMAGE = 1;

	/**
	 * TYPE_VIDEO makes the base activity call shareUrl, and TYPE_JUMP_URL makes it call shareLink.
	 */
	final static int TYPE_VIDEO = 2;
	final static int TYPE_JUMP_URL = 3;
}
