package com.draletro.beauty.advertisement.splash;

import java.lang.reflect.Field;

/**
 * Test access to the splash ad store: a fresh SplashManager for each test (it keeps the last show
 * time in memory), and an ad stored as a fetch would store it.
 */
public class SplashImplAccess {

    public static void freshManager() throws Exception {
        Field instance = SplashManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    public static void storeAd(SplashMeta meta) {
        ((SplashImpl) SplashManager.getInstance().getSplashAd()).setSplashMeta(meta);
    }

    public static void showAd(String name, String imageUrl, long nowSeconds, int burnTime) {
        storeAd(new SplashMeta(name, imageUrl, 3, nowSeconds - 60, nowSeconds + 3600, null, 0, burnTime));
    }
}
