/*
 * Result of a config request; onSuccess may receive null, which clears the ad.
 */
package com.draletro.beauty.advertisement.splash;

public interface SplashCallback {
    void onSuccess(SplashMeta splashMeta);
    void onFailure();
}
