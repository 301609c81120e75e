package com.draletro.beauty.ablib;

/**
 * AB框架所需json key
 */
class AbTestKeys {

    /**
     * 客户端AB Key
     */
    static final String CLIENT_ABTEST_KEY = "qingyan_client_abtest01";

    /**
     * 智能检测AB Key
     */
    static final String FACE_ABTEST_KEY = "qingyan_android_intelligent_face_abtest_test";
}
