/*
 * Shared content-type strings and the OkHttp media types parsed from them. HttpScene uses the JSON
 * media type for its request bodies.
 */
package com.lemon.faceu.common.http;

/**
 * Http常量
 */
public class HttpConstants {
    /**
     * UTF-8 编码
     */
    public static final String UTF8 = "UTF-8";

    /**
     * JSON格式类型
     */
    public static final String JSON_CONTENT_TYPE = "application/json; charset=utf-8";

    /**
     * 流格式类型
     */
    public static final String STREAM_CONTENT_TYPE = "application/stream";

    public static final okhttp3.MediaType JSON_MEDIA_TYPE = okhttp3.MediaType.parse(JSON_CONTENT_TYPE);
    public static final okhttp3.MediaType STREAM_MEDIA_TYPE = okhttp3.MediaType.parse(STREAM_CONTENT_TYPE);
}
