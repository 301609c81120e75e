package com.lemon.framework.lifecycle

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * Remembers the activity in front (the last one resumed), held weakly. AppStateObserver feeds it
 * once started.
 */
object ActivityTracker {

    private var topActivityRef = WeakReference<Activity>(null)

    fun getTopActivityRef(): WeakReference<Activity> = topActivityRef

    internal fun onResumed(activity: Activity) {
        topActivityRef = WeakReference(activity)
    }

    internal fun onDestroyed(activity: Activity) {
        if (topActivityRef.get() === activity) {
            topActivityRef = WeakReference<Activity>(null)
        }
    }
}
