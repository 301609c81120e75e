package com.draletro.beauty.advertisement;

import com.draletro.beauty.advertisement.splash.SplashManager;
import com.lemon.faceu.sdk.task.TaskExecutor;
import com.lemon.faceu.sdk.task.pool.ThreadPriority;
import com.lemon.faceu.sdk.utils.Logger;

/**
 * The main screen's side of the ads: each time the main screen starts, the splash ad config is
 * refreshed in the background (SplashManager asks the server at most once an hour).
 */
public class AdvertisementManager {
    private static final String TAG = "AdvertisementManager";

    private static volatile AdvertisementManager instance;

    private AdvertisementManager() {
    }

    public static AdvertisementManager getInstance() {
        if (instance == null) {
            synchronized (AdvertisementManager.class) {
                if (instance == null) {
                    instance = new AdvertisementManager();
                }
            }
        }
        return instance;
    }

    public void onActivityStart() {
        Logger.i(TAG, "main screen started, refresh splash ad");
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                SplashManager.getInstance().requestSplash();
            }
        }, "refresh_splash", ThreadPriority.IO);
    }
}
