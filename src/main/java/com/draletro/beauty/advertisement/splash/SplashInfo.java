/*
 * Read-only accessors for a splash ad's config, implemented by SplashMeta.
 */
package com.draletro.beauty.advertisement.splash;

public interface SplashInfo {
    String getSplashUrl();

    int getCount();

    String getLocalUrl();

    long getEndTime();

    long getStartTime();

    String getPlayUrl();

    int getPlayType();
}
