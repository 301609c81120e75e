/*
 * Routes splash logs through Logger under the "Splash" tag at info and error levels.
 */
package com.draletro.beauty.advertisement.splash;

import com.lemon.faceu.sdk.utils.Logger;

class SplashLog {

    private static final String TAG = "Splash";

    static void info(String msg) {
        Logger.i(TAG, msg);
    }

    static void error(String msg) {
        Logger.e(TAG, msg);
    }
}
