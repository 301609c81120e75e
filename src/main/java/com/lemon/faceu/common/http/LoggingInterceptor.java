/*
 * An OkHttp interceptor that logs each request's URL before it is sent and, once the response
 * returns, the elapsed time measured with the elapsed-realtime clock.
 */
package com.lemon.faceu.common.http;

import android.os.SystemClock;

import com.lemon.faceu.sdk.utils.Logger;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

public class LoggingInterceptor implements okhttp3.Interceptor {
    static final String TAG = "LoggingInterceptor";

    @Override
    public Response intercept(okhttp3.Interceptor.Chain chain) throws IOException {
        Request request = chain.request();

        okhttp3.HttpUrl url = request.url();
        String urlStr = url == null ? "null" : url.toString();

        long t1 = SystemClock.elapsedRealtime();
        Logger.i(TAG, "Sending request %s", urlStr);

        Response response;
        try {
            // 如果出错，或者中断抛出IOException,则不再回调下面的方法
            response = chain.proceed(request);
        } catch (IOException ex) {
            Logger.e(TAG, "Sending request %s failed, errMsg: %s", urlStr, ex);
            // The failure is logged and rethrown as a new IOException that wraps the original, so
            // callers see "proceed failed" with the original exception as its cause.
            throw new IOException("proceed failed", ex);
        }

        long t2 = SystemClock.elapsedRealtime();

        Logger.i(TAG, "Received response for %s in %dms", urlStr, (t2 - t1));
        return response;
    }

}
