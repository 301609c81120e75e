package com.lemon.framework.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.lemon.faceu.common.core.AppEnvironment

/**
 * Watches the app come to the foreground and go to the background, from the activities'
 * lifecycle: when the first activity starts, onCheckCount gets how many times the app has come to
 * the foreground (1 at launch); when the last one stops, onBackground runs. Needs AppEnvironment
 * to be set up.
 */
abstract class AppStateObserver {

    private var started = false
    private var startedActivities = 0
    private var foregroundCount = 0

    private val callbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

        override fun onActivityStarted(activity: Activity) {
            startedActivities++
            if (startedActivities == 1) {
                foregroundCount++
                onCheckCount(foregroundCount)
            }
        }

        override fun onActivityResumed(activity: Activity) {
            ActivityTracker.onResumed(activity)
        }

        override fun onActivityPaused(activity: Activity) {}

        override fun onActivityStopped(activity: Activity) {
            startedActivities--
            if (startedActivities == 0) {
                onBackground()
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

        override fun onActivityDestroyed(activity: Activity) {
            ActivityTracker.onDestroyed(activity)
        }
    }

    /**
     * Starts watching; later calls do nothing.
     */
    fun start() {
        if (started) {
            return
        }
        started = true
        (AppEnvironment.getInstance().context as Application).registerActivityLifecycleCallbacks(callbacks)
    }

    protected abstract fun onCheckCount(count: Int)

    protected abstract fun onBackground()
}
