/*
 * Periodically records the call stack of one watched thread, keeping each sample as text and as
 * raw frames in two maps keyed by the elapsedRealtime millisecond of the sample. The maps live in
 * the companion object, so every StackSampler instance shares one store. onSample evicts the
 * smallest keys to hold at most 100 entries, and the two getters return samples strictly inside a
 * time window, as dated text or as one flattened frame array.
 */
package com.draletro.beauty.monitor

import android.os.SystemClock
import com.lemon.faceu.sdk.utils.Logger
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

class StackSampler(private val taskName: String, private val thread: Thread, interval: Long) : Sampler(interval) {

    companion object {
        const val LINE_BREAK = "\r\n"
        private const val DEFAULT_MAX_ENTRIES = 100
        private val stackTexts = ConcurrentHashMap<Long, String>()
        private val stackTraces = ConcurrentHashMap<Long, Array<StackTraceElement>>()
        val DATE_FORMAT = SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US)
    }

    private val maxEntries: Int = DEFAULT_MAX_ENTRIES

    override fun getHandlerName(): String {
        return taskName
    }

    fun getStackEntries(startTime: Long, endTime: Long): ArrayList<String> {
        val list = ArrayList<String>()
        Logger.i("Sampler", "stackEntries count:" + stackTexts.size)
        // ConcurrentHashMap keys come in no set order, so the returned list is not sorted by time.
        for (time in stackTexts.keys) {
            // Keeps only keys strictly between the bounds: with start 1000 and end 2000, keys 1001
            // through 1999 pass.
            if (startTime + 1 > time || endTime - 1 < time) {
            } else {
                // Turns the elapsedRealtime key into wall-clock time by adding it to the current
                // gap between the two clocks.
                list.add(DATE_FORMAT.format(System.currentTimeMillis() - SystemClock.elapsedRealtime() + time) + LINE_BREAK + LINE_BREAK + stackTexts[time])
            }
        }
        return list
    }

    fun getStackTraces(startTime: Long, endTime: Long): Array<StackTraceElement> {
        val list = ArrayList<StackTraceElement>()
        for (time in stackTraces.keys()) {
            if (startTime + 1 > time || endTime - 1 < time) {
            } else {
                for (stackTraceElement in stackTraces[time]!!) {
                    list.add(stackTraceElement)
                }
            }
        }
        return list.toTypedArray()

    }


    override fun onSample() {
        val sb = StringBuilder()
        val stackTrace = thread.stackTrace
        for (stackTraceElement in stackTrace) {
            sb.append(stackTraceElement.toString()).append(LINE_BREAK)
        }

        // The maxEntries > 0 check stops a zero cap from looping forever on an empty map, where
        // the fold yields Long.MAX_VALUE and nothing is removed.
        while (stackTexts.size >= maxEntries && maxEntries > 0) {
            // Evicts the oldest sample, the one with the smallest timestamp key.
            val evicted = stackTexts.keys.fold(Long.MAX_VALUE) { oldest, key -> Math.min(oldest, key) }
            stackTexts.remove(evicted)
            // keep both maps bounded by the same keys
            stackTraces.remove(evicted)
        }

        // Two samples taken in the same millisecond share a key, so the later one replaces the
        // earlier in both maps.
        val time = SystemClock.elapsedRealtime()

        stackTexts[time] = sb.toString()
        stackTraces[time] = stackTrace
    }

}
