package com.draletro.beauty.uimodule.lazy;

import android.view.View;
import android.view.ViewTreeObserver;

import com.lemon.faceu.sdk.utils.Logger;

/**
 * Logs how long a screen took from its creation to the first drawing of its content.
 */
public class ActivityTracker {
    static final String TAG = "ActivityTracker";

    /**
     * Logs, when {@code view} is first about to be drawn, the time since {@code createTime}
     * (System.currentTimeMillis() when the screen was created).
     */
    public static void record(final View view, final String name, final long createTime) {
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                Logger.i(TAG, "%s first draw after %d ms", name, System.currentTimeMillis() - createTime);
                return true;
            }
        });
    }
}
