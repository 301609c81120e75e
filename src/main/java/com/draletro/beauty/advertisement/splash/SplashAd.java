/*
 * Interface for the current splash ad: SplashAdActivity checks it, records each showing and shows
 * it.
 */
package com.draletro.beauty.advertisement.splash;

public interface SplashAd {
    boolean hasSplashAds();

    String acquireLocalUrl();


    int getBurnTime();

    String getPlayUrl();

    int getPlayType();

    String getName();

}
