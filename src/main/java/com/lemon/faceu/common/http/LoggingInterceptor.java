package com.lemon.faceu.common.http;

import android.os.SystemClock;

import com.lemon.faceu.sdk.utils.Logger;

import java.io.IOException;

import k.ac;
import k.ae;

public class LoggingInterceptor implements k.w {
    static final String TAG = "LoggingInterceptor";

    @Override
    public ae a(k.w.a_2 chain) throws IOException {
        ac request = chain.bHY();

        k.v url = request.bHm();
        String urlStr = url == null ? "null" : url.toString();

        long t1 = SystemClock.elapsedRealtime();
        Logger.i(TAG, "Sending request %s", urlStr);

        ae response;
        try {
            // 如果出错，或者中断抛出IOException,则不再回调下面的方法
            response = chain.e(request);
        } catch (IOException ex) {
            Logger.e(TAG, "Sending request %s failed, errMsg: %s", urlStr, ex);
            // Rethrows as an IOException with the original as the cause, so callers still see the
            // failure.
            throw new IOException("proceed failed", ex);
        }

        long t2 = SystemClock.elapsedRealtime();

        Logger.i(TAG, "Received response for %s in %dms", urlStr, (t2 - t1));
        return response;
    }

}
