package com.lemon.faceu.common.core;

/**
 * Hears when the app comes from the background to the front, with the number of the app's
 * activities that are alive then.
 */
public interface AppStateListener {
    void onForeground(int activityCnt);
}
