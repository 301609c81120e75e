/*
 * Fetches the splash ad JSON synchronously with OkHttp, parses it with fastjson into SplashResp
 * and turns it into a SplashMeta for the callback. An IOException is reported and retried
 * recursively. A missing network or a non-200 status ends without any callback.
 */
package com.draletro.beauty.advertisement.splash;

import com.alibaba.fastjson.JSON;
import com.lemon.faceu.common.http.LoggingInterceptor;
import com.lemon.faceu.common.utils.SharedPrefsHelper;
import com.lemon.base.net.NetworkMonitor;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SplashRequester {
    private static final int MAX_RETRY = 3;
    private static final String TEST_URL = "https://cdn.example/ad/test/ad.json";
    private static final String ONLINE_URL = "https://cdn.example/ad/online/ad.json";
    public static final String IP_LIST_KEY = "beauty_pref_key_ip_list";
    /**
     * Shared across calls and reset only after requestSplash's whole retry chain returns.
     */
    private int retryCount;

    public void requestSplash(SplashCallback callback) {
        requestWithRetry(callback,false);
        retryCount = 0;
    }

    public void requestWithRetry(SplashCallback callback, boolean retry) {

        // is network ok
        if (!NetworkMonitor.INSTANCE.isConnected()) {
            // No callback is made, so callers see neither success nor failure when offline.
            return;
        }

        if (retry) {
            retryCount++;
        }

        Request request = new Request.Builder()
                .url(getUrl())
                .build();

        OkHttpClient client = new OkHttpClient()
                .newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(40, TimeUnit.SECONDS)
                .writeTimeout(40, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .addInterceptor(new LoggingInterceptor())
                .build();

        try {
            Response response = client.newCall(request).execute();

            if (response == null) {
                callback.onFailure();
                SplashLog.error("no response");
                return;
            }

            // Non-200 codes close the body and return without a callback or retry.
            if (response.code() != 200) {
                SplashLog.error("http status: " + response.code());
                response.close();
                SplashLog.error("no response");
                return;
            }

            SplashResp resp = JSON.parseObject(response.body().string(), SplashResp.class);
            // A body that parses to null is passed on as a null ad, which SplashImpl treats as
            // clearing the current one.
            if (resp == null) {
                callback.onSuccess(null);
                return;
            }
            callback.onSuccess(toSplashMeta(resp));
        } catch (IOException e) {
            SplashLog.error("splash request failure : " + e.getMessage());
            e.printStackTrace();
            callback.onFailure();
            // Trace: retryCount goes 0, 1, 2, 3, 4 across failures, so at most five attempts are
            // made and onFailure fires once per failed attempt.
            if (this.retryCount <= MAX_RETRY) {
                requestWithRetry(callback, true);
            }
        }
    }

    private String getUrl() {
        // Any stored server value other than the online host string selects TEST_URL; no stored
        // value selects ONLINE_URL.
        String server = SharedPrefsHelper.getString(IP_LIST_KEY);
        if (server != null && !"api.example".equals(server)) {
            return TEST_URL;
        } else {
            return ONLINE_URL;
        }

    }


    private SplashMeta toSplashMeta(@android.support.annotation.NonNull SplashResp resp) {
        // Missing data, a missing ads object or an invalid ad all yield null, which clears the
        // stored ad.
        if (resp.getData() == null) {
            return null;
        }
        SplashResp.DataBean.AdsBean ad = resp.getData().getAds();
        if (ad == null) {
            return null;
        }
        if (isValidAd(ad)) {
            SplashResp.DataBean.AdsBean.PlayBean play = ad.getPlay();
            int playType = 0;
            String playUrl = null;
            // Without a play object the ad gets type 0 and no URL, so it is not clickable.
            if (play != null) {
                playType = play.getType();
                playUrl = play.getDeeplink();
            }
            return new SplashMeta(resp.getData().getName(), ad.getBackground_url(), ad.getTimes_one_day(), ad.getStarttime(),
                    ad.getEndtime(), playUrl, playType, ad.getBurntime());
        } else {
            return null;
        }
    }

    private boolean isValidAd(@android.support.annotation.NonNull SplashResp.DataBean.AdsBean ads) {
        // An ad is usable only when it has a background image URL.
        return !SplashUtils.isNullOrEmpty(ads.getBackground_url());
    }
}
