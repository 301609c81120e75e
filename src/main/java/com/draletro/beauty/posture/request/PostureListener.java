/*
 * Entry point of a request chain link: stores a callback and starts the request.
 */
package com.draletro.beauty.posture.request;

import com.draletro.beauty.posture.PostureCallback;

public interface PostureListener {

    /**
     * 挂载 {@link PostureCallback} 并开始请求
     */
    void attachCallback(PostureCallback callback);
}
