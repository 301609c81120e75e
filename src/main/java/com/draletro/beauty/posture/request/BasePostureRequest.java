/*
 * Base link of a chain of posture requests. Each link holds the callback that receives its result
 * and the next listener, which the link can start by passing itself as that listener's callback.
 * The default success and failure handlers do nothing, and setCallback and attachCallback both
 * only store the callback.
 */
package com.draletro.beauty.posture.request;

import com.draletro.beauty.posture.Posture;
import com.draletro.beauty.posture.PostureCallback;

/**
 * Posture 请求(责任链)基类
 */
public abstract class BasePostureRequest implements PostureListener, PostureCallback {

    protected PostureCallback callback;
    protected PostureListener next;

    @Override
    public void onSuccess(Posture posture) {
        //nothing
    }

    @Override
    public void onFailure(int errorCode) {
        //nothing
    }

    /**
     * 设置下一个请求
     */
    public void setNext(BasePostureRequest request) {
        this.next = request;
    }

    /**
     * 设置请求回调体
     */
    public void setCallback(PostureCallback callback) {
        this.callback = callback;
    }

    /**
     * 挂载请求回调体
     */
    @Override
    public void attachCallback(PostureCallback callback) {
        this.callback = callback;
    }

}
