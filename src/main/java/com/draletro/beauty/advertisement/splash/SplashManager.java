/*
 * Singleton entry point that gates SplashImpl with SplashGuard and refreshes the ad config through
 * SplashRequester. fetchSplash runs the request on the calling thread and stores a successful
 * result in SplashImpl.
 */
package com.draletro.beauty.advertisement.splash;

public class SplashManager {
    public static final int ONE_HOUR_MS = 60 * 60 * 1000;

    private SplashManager() {
    }

    public boolean hasSplashAds() {
        // SplashGuard is consulted first, so SplashImpl's checks, and the download they can start,
        // run only when it allows.
        boolean canShowBySplashGuard = SplashGuard.getInstance().canShowSplash();
        if (!canShowBySplashGuard) {
            return false;
        }
        return impl.hasSplashAds();
    }


    private static volatile SplashManager sInstance;

    private SplashRequester requester = new SplashRequester();
    private SplashImpl impl = new SplashImpl();

    public static SplashManager getInstance() {
        if (sInstance == null) {
            synchronized (SplashManager.class) {
                if (sInstance == null) {
                    sInstance = new SplashManager();
                }
            }
        }
        return sInstance;
    }

    public SplashAd getSplashAd() {
        return impl;
    }


    public void requestSplash() {
        SplashLog.info("request");
        fetchSplash(false);
    }

    public void fetchSplash(boolean skipDurationCheck) {
        // Throttle: unless it is skipped, a request within 3,600,000 ms of the last saved success
        // returns early; e.g. 40 minutes after a success, nothing is sent.
        if (!skipDurationCheck && System.currentTimeMillis() - SplashUtils.loadSplashRequestTime() < ONE_HOUR_MS) {
            return;
        }
        requester.requestSplash(new SplashCallback() {
            @Override
            public void onSuccess(SplashMeta splashMeta) {
                SplashLog.info("request -- onSuccess splashMeta : " + splashMeta);
                impl.setSplashMeta(splashMeta);
                // Only success updates the request time, so a failure leaves the next call
                // unthrottled.
                SplashUtils.saveSplashRequestTime();
            }

            @Override
            public void onFailure() {
                SplashLog.info("request -- failure");
            }
        });
    }


}
