package com.draletro.beauty.advertisement.splash;

import com.alibaba.fastjson.JSON;
import com.lemon.faceu.common.http.LoggingInterceptor;
import com.lemon.faceu.common.utils.SharedPrefsHelper;
import com.lemon.base.net.NetworkMonitor;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import k.ac;
import k.ae;
import k.z;

public class SplashRequester {
    /**
     * Retries continue while retryCount <= 3 after each increment. That gives up to five attempts,
     * and onFailure fires after every failed one.
     */
    private static final int MAX_RETRY = 3;
    private static final String TEST_URL = "https://cdn.example/ad/test/ad.json";
    private static final String ONLINE_URL = "https://cdn.example/ad/online/ad.json";
    public static final String IP_LIST_KEY = "beauty_pref_key_ip_list";
    private int retryCount;

    public void requestSplash(SplashCallback callback) {
        requestWithRetry(callback,false);
        // The retries run synchronously inside the call above, so the counter resets only after
        // the whole chain ends.
        retryCount = 0;
    }

    public void requestWithRetry(SplashCallback callback, boolean retry) {

        // is network ok
        if (!NetworkMonitor.INSTANCE.isConnected()) {
            return;
        }

        if (retry) {
            retryCount++;
        }

        ac request = new ac.a_2()
                .xr(getUrl())
                .bKi();

        z client = new z()
                .bJT()
                .ad(30, TimeUnit.SECONDS)
                .ae(40, TimeUnit.SECONDS)
                .af(40, TimeUnit.SECONDS)
                .jE(true)
                .a(new LoggingInterceptor())
                .bJU();

        try {
            ae response = client.d(request).bHZ();

            if (response == null) {
                callback.onFailure();
                SplashLog.error("no response");
                return;
            }

            // A status other than 200 returns without calling either callback.
            if (response.bkR() != 200) {
                SplashLog.error("http status: " + response.bkR());
                response.close();
                SplashLog.error("no response");
                return;
            }

            SplashResp resp = JSON.parseObject(response.bKj().bKu(), SplashResp.class);
            if (resp == null) {
                // Success with null clears the stored ad.
                callback.onSuccess(null);
                return;
            }
            callback.onSuccess(toSplashMeta(resp));
        } catch (IOException e) {
            SplashLog.error("splash request failure : " + e.getMessage());
            e.printStackTrace();
            callback.onFailure();
            if (this.retryCount <= MAX_RETRY) {
                requestWithRetry(callback, true);
            }
        }
    }

    private String getUrl() {
        String server = SharedPrefsHelper.getString(IP_LIST_KEY);
        // Any stored server value other than this one selects the test URL; no value selects
        // online.
        if (server != null && !"api.example".equals(server)) {
            return TEST_URL;
        } else {
            return ONLINE_URL;
        }

    }


    /**
     * Returns null when data, ad or background URL is missing, which clears the stored ad.
     */
    private SplashMeta toSplashMeta(@android.support.annotation.ae SplashResp resp) {
        if (resp.getData() == null) {
            return null;
        }
        SplashResp.DataBean.AdsBean ad = resp.getData().getAds();
        if (ad == null) {
            return null;
        }
        if (isValidAd(ad)) {
            SplashResp.DataBean.AdsBean.PlayBean play = ad.getPlay();
            // Without play info the ad gets type 0 and no URL, so taps do nothing.
            int playType = 0;
            String playUrl = null;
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

    /**
     * Only the background URL is required.
     */
    private boolean isValidAd(@android.support.annotation.ae SplashResp.DataBean.AdsBean ads) {
        return !SplashUtils.isNullOrEmpty(ads.getBackground_url());
    }
}
