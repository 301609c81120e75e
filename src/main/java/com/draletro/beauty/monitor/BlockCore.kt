/*
 * Singleton that links block detection to crash reporting. It owns the main-thread stack sampler
 * and a LooperMonitor. When a block occurs, the monitor's listener takes the stacks sampled during
 * the block window, builds a BlockInfo text report and posts it as a caught exception. The sample
 * interval and the threshold are read from BlockConfig once, at construction.
 */
package com.draletro.beauty.monitor

import android.os.Looper
import android.support.annotation.Keep

import com.tencent.bugly.crashreport.CrashReport

class BlockCore private constructor(){
    lateinit var monitor: LooperMonitor
    var stackSampler: StackSampler = StackSampler(
        BlockConfig.getInstance().getStackKey(),
        Looper.getMainLooper().thread,
        BlockConfig.getInstance().getSampleIntervalMs()
    )

    init {
        initMonitor()
    }

    private fun initMonitor() {
        monitor = LooperMonitor(object : BlockListener{
            override fun onBlock(startTime: Long, endTime: Long, startThreadTime: Long, endThreadTime: Long) {
                val stackTraces: Array<java.lang.StackTraceElement> =
                    stackSampler.getStackTraces(startTime, endTime)

                // Without sampled frames for the window the report would carry no useful stack, so
                // nothing is posted.
                if (stackTraces.isEmpty()) return

                val blockInfo = BlockInfo.collectInfo()
                    .recordTimes(startTime, endTime, startThreadTime, endThreadTime)
                    .format()

                val info = BlockMonitorException(
                    "1.8.5.0" + "," +
                    blockInfo.toString()
                )

                // The sampled main-thread frames replace the exception's own stack, so the report
                // shows the blocked code rather than this listener.
                info.setStackTrace(stackTraces)

                CrashReport.postCatchedException(info)
            }
        }, BlockConfig.getInstance().getBlockThresholdMs())
    }


    @Keep
    internal class BlockMonitorException(msg: String) : Exception(msg)

    private object Holder {
        val instance = BlockCore()
    }

    companion object {
        private val TAG = "BlockCore"
        fun getInstance(): BlockCore {
            return Holder.instance
        }
    }


}
