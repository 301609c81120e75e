package com.lemon.faceu.common.http;

/**
 * 封装Http请求的执行方式。
 */
public interface HttpExecutor {

    /**
     * http请求开始执行时通过此方法进行调用。
     * @param client 用于执行HttpScene的client
     * @param dispatcher 用于分发HttpScene结果的分发器
     */
    void execute(okhttp3.OkHttpClient client, SceneDispatchQueue.SceneDispatcher dispatcher);
}
