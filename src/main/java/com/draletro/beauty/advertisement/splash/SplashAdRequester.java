/*
 * Listens to app state changes to keep the splash ad config fresh and to show the ad when the app
 * returns. onCheckCount fetches the config on the IO pool. When the count exceeds
 * MIN_FOREGROUND_COUNT the fetch keeps the one-hour throttle, and SplashAdActivity is also
 * launched if SplashManager allows. onBackground calls SplashGuard.markShown.
 */
package com.draletro.beauty.advertisement.splash;

import android.app.Activity;
import android.content.Intent;

import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.sdk.task.TaskExecutor;
import com.lemon.faceu.sdk.task.pool.ThreadPriority;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.framework.lifecycle.ActivityTracker;
import com.lemon.framework.lifecycle.AppStateObserver;

public class SplashAdRequester extends AppStateObserver {
    private static final String TAG = "SplashAdRequester";
    public static final int MIN_FOREGROUND_COUNT = 1;
    private static volatile SplashAdRequester sInstance;

    private SplashAdRequester() {
    }

    /**
     * Double-checked lazy singleton; sInstance is volatile so other threads see a fully built
     * instance.
     */
    public static SplashAdRequester getInstance() {
        if (sInstance == null) {
            synchronized (SplashAdRequester.class) {
                if (sInstance == null) {
                    sInstance = new SplashAdRequester();
                }
            }
        }
        return sInstance;
    }

    /**
     * 如果前台的，则立即拉起闪屏
     */
    private void showSplashOnForeground(Activity curActivity) {
        SplashLog.error("onForeground : ");
        // This check runs before resetShown and the second one after it; both go through
        // SplashGuard, so their results can differ.
        if (!SplashManager.getInstance().hasSplashAds()) {
            SplashGuard.getInstance().resetShown();
            return;
        }
        SplashGuard.getInstance().resetShown();
        if (SplashManager.getInstance().hasSplashAds()) {
            if (curActivity != null) {
                Intent intent = new Intent(curActivity, SplashAdActivity.class);
                curActivity.startActivity(intent);

            } else {
                Intent intent = new Intent(AppEnvironment.getInstance().getContext(), SplashAdActivity.class);
                // Needed because the application context is not an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppEnvironment.getInstance().getContext().startActivity(intent);
            }
        }
    }

    @Override
    protected void onCheckCount(int count) {
        Logger.i(TAG, "start check splash ad");
        if (count > MIN_FOREGROUND_COUNT) {
            // check splash ad
            fetchSplash(false);
            // fetchSplash is asynchronous, so this show decision uses the ad SplashImpl already
            // holds, not the one being fetched.
            Activity curActivity = ActivityTracker.INSTANCE.getTopActivityRef().get();
            showSplashOnForeground(curActivity);
        } else {
            // At or below the threshold the fetch ignores the one-hour throttle and no splash is
            // launched.
            fetchSplash(true);
        }
    }


    private void fetchSplash(final boolean skipDurationCheck) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                SplashManager.getInstance().fetchSplash(skipDurationCheck);

            }
        }, "request_splash", ThreadPriority.IO);
    }


    @Override
    protected void onBackground() {
        SplashGuard.getInstance().markShown();
        SplashLog.error("onBackground : ");
    }
}
