/*
 * Builds the plain-text body of a block report. collectInfo snapshots device state (cores,
 * process, network, memory). recordTimes turns a block's elapsed-realtime and thread-time bounds
 * into durations and wall-clock strings. format renders everything into three builders, which
 * toString joins as header, timings and optional stack. The calls are chained in that order, and
 * format reads the lateinit time strings, so recordTimes must run before it.
 */
package com.draletro.beauty.monitor

import com.google.android.gms.common.util.ProcessUtils
import com.lemon.faceu.common.util.NetworkUtils
import com.lemon.faceu.common.compatibility.device.DeviceInfo
import com.lemon.faceu.common.core.AppEnvironment
import com.lemon.faceu.sdk.utils.Logger

import android.os.SystemClock
import java.text.SimpleDateFormat
import java.util.Locale

class BlockInfo {

    fun setThreadStack(threadStackEntries: ArrayList<String>) :BlockInfo{
        threadStack = threadStackEntries
        return this
    }

    /**
     * Durations are plain differences. To print the bounds as dates, boot time in wall-clock terms
     * is estimated as now minus elapsed realtime and then added back. With a wall clock of
     * 1,000,000 and elapsed time of 400,000, boot is 600,000, so a start of 390,000 prints as wall
     * time 990,000.
     */
    fun recordTimes(timeStart:Long,timeEnd:Long,threadTimeStart:Long,threadTimeEnd:Long):BlockInfo{
        this.timeDuration = timeEnd - timeStart
        this.threadTimeDuration = threadTimeEnd - threadTimeStart
        val bootWallTime = System.currentTimeMillis() - SystemClock.elapsedRealtime()
        this.timeStart = TIME_FORMATTER.format(bootWallTime + timeStart)
        this.timeEnd = TIME_FORMATTER.format(bootWallTime + timeEnd)
        Logger.i(TAG, "realTimeStart:" + timeStart + ",realTimeEnd:" + timeEnd + ",timeStart:" + this.timeStart + ",timeEnd:" + this.timeEnd)
        return this
    }

    /**
     * Each line is key, " = ", value and CRLF, for example "time = 3500". Every call appends to
     * the same builders again.
     */
    fun format():BlockInfo{
        headerBuilder.append(KEY_NETWORK).append(KEY_VALUE_SEPARATOR).append(network).append(NEW_LINE)
        headerBuilder.append(KEY_CPU_CORE).append(KEY_VALUE_SEPARATOR).append(cpuCore).append(NEW_LINE)
        headerBuilder.append(KEY_PROCESS).append(KEY_VALUE_SEPARATOR).append(processName).append(NEW_LINE)
        headerBuilder.append(KEY_FREE_MEMORY).append(KEY_VALUE_SEPARATOR).append(freeMemory).append(NEW_LINE)
        headerBuilder.append(KEY_TOTAL_MEMORY).append(KEY_VALUE_SEPARATOR).append(totalMemory).append(NEW_LINE)

        timeBuilder.append(KEY_TIME).append(KEY_VALUE_SEPARATOR).append(timeDuration).append(NEW_LINE)
        timeBuilder.append(KEY_THREAD_TIME).append(KEY_VALUE_SEPARATOR).append(threadTimeDuration).append(NEW_LINE)
        timeBuilder.append(KEY_TIME_START).append(KEY_VALUE_SEPARATOR).append(timeStart).append(NEW_LINE)
        timeBuilder.append(KEY_TIME_END).append(KEY_VALUE_SEPARATOR).append(timeEnd).append(NEW_LINE)

        // The stack section is written only for a non-null, non-empty list, with one frame per
        // line.
        if (threadStack != null && threadStack!!.isNotEmpty()) {
            val builder = StringBuilder()
            for (frame in threadStack!!) {
                builder.append(frame)
                builder.append(NEW_LINE)
            }
            stackBuilder.append(KEY_STACK).append(KEY_VALUE_SEPARATOR)
                .append(builder.toString())
                .append(NEW_LINE)
        }

        return this

    }

    /**
     * Returns the header, timing and stack text in that order; the result is empty until format
     * has run.
     */
    override fun toString(): String {
        return headerBuilder.toString() + timeBuilder + stackBuilder
    }

    companion object{
        private val TAG = "BlockInfo"
        const val NEW_LINE = "\r\n"
        const val KEY_VALUE_SEPARATOR = " = "

        const val KEY_CPU_CORE = "cpu-core"
        const val KEY_TIME = "time"
        const val KEY_THREAD_TIME = "thread-time"
        const val KEY_TIME_START = "time-start"
        const val KEY_TIME_END = "time-end"
        const val KEY_STACK = "stack"
        const val KEY_PROCESS = "process"
        const val KEY_NETWORK = "network"
        const val KEY_TOTAL_MEMORY = "totalMemory"
        const val KEY_FREE_MEMORY = "freeMemory"

        val TIME_FORMATTER = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault())

        /**
         * The core count is queried once, when the companion object is initialized, and shared by
         * all reports.
         */
        private var cpuCoreCount = -1

        init {
            cpuCoreCount = DeviceInfo.getCpuCoreCount()
        }

        fun collectInfo(): BlockInfo {
            val info = BlockInfo()
            info.cpuCore = cpuCoreCount
            info.processName = ProcessUtils.getMyProcessName()
            info.network = getNetworkType()
            val memory: LongArray
            memory = DeviceInfo.getMemoryInfo(AppEnvironment.getInstance().getContext())
            // The first memory element is reported as total, and the first minus the second as
            // free; for example, 4000 and 1500 give a free value of 2500.
            info.freeMemory = java.lang.Long.toString(memory[0] - memory[1])
            info.totalMemory = java.lang.Long.toString(memory[0])


            return info

        }

        /**
         * Only 2G, 3G, 4G and Wi-Fi get their own tag; any other status becomes "none".
         */
        private fun getNetworkType():String{
            val networkStatus = NetworkUtils.getNetworkStatus()
            val networkTag = when(networkStatus){
                NetworkUtils.NetworkStatus.NETWORK_2G -> "2g"
                NetworkUtils.NetworkStatus.NETWORK_3G -> "3g"
                NetworkUtils.NetworkStatus.NETWORK_4G -> "4g"
                NetworkUtils.NetworkStatus.NETWORK_WIFI -> "wifi"
                else -> "none"
            }
            return networkTag
        }
    }



    var cpuCore = -1
    var processName : String? = null
    lateinit var network:String
    lateinit var freeMemory:String
    lateinit var totalMemory:String

    private var timeDuration: Long = 0
    private var threadTimeDuration: Long = 0
    private lateinit var timeStart: String
    private lateinit var timeEnd: String
    /**
     * Starts empty, so format skips the stack section unless setThreadStack has supplied frames.
     */
    private var threadStack: ArrayList<String>? = ArrayList()

    private val headerBuilder = StringBuilder()
    private val timeBuilder = StringBuilder()
    private val stackBuilder = StringBuilder()
}
