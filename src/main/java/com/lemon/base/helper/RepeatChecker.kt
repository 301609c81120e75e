package com.lemon.base.helper

import android.os.SystemClock

/**
 * Tells whether an action (by key) comes again within a short time of its last run, so it is not
 * done twice.
 */
object RepeatChecker {
    private const val INTERVAL_MS = 500L

    private val lastTimes = HashMap<String, Long>()

    @Synchronized
    fun isRepeated(key: String): Boolean {
        val now = SystemClock.elapsedRealtime()
        val last = lastTimes[key]
        lastTimes[key] = now
        return last != null && now - last < INTERVAL_MS
    }
}
