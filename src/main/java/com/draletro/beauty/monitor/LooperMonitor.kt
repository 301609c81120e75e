/*
 * Detects slow main-thread messages by acting as the Looper's message Printer. The Looper prints
 * once before and once after dispatching each message, so println alternates between recording the
 * start and measuring the end. The stack sampler runs between those two calls. A message lasting
 * longer than blockThreshold is handed to the listener on a separate handler.
 */
package com.draletro.beauty.monitor

import android.os.Debug
import android.os.SystemClock
import android.util.Printer

import com.lemon.faceu.sdk.task.TaskExecutor
import com.lemon.faceu.sdk.utils.Logger

class LooperMonitor(listener:BlockListener?, blockThresholdMillis:Long) : Printer {

    companion object{
        private val TAG = "LooperMonitor"
        private const val DEFAULT_BLOCK_THRESHOLD = 3000
    }

    private var startTime:Long = 0
    private var started = false
    var blockThreshold:Long = DEFAULT_BLOCK_THRESHOLD.toLong()
    private var listener:BlockListener? = null
    private var startThreadTime:Long = 0

    init {
        if (listener == null) {
            throw IllegalArgumentException("blockListener should not be null.")
        }
        this.listener = listener
        this.blockThreshold = blockThresholdMillis
    }

    override fun println(x: String) {
        //监控在调试状态的话，不上报
        if (Debug.isDebuggerConnected()) {
            return
        }

        // The started flag pairs the before and after prints. The start also records main-thread
        // CPU time, which is later used for the thread-time duration.
        if (!started) {
            this.startTime = SystemClock.elapsedRealtime()
            this.startThreadTime = SystemClock.currentThreadTimeMillis()
            started = true
            startStackSampler()
        } else {
            val endTime = SystemClock.elapsedRealtime()
            started = false
            if (isBlocked(endTime)) {
                Logger.i(TAG, "block happened,startTime:" + startTime
                        + ",endTime:" + endTime + ",during time :" 
                        + (endTime - startTime))
                reportBlock(endTime)
            }
            stopStackSampler()
        }
    }

    /**
     * The comparison is strictly greater: with the 3000 ms default, a 3000 ms message is not a
     * block but a 3001 ms message is.
     */
    private fun isBlocked(endTime:Long):Boolean{
        return (endTime - this.startTime) > blockThreshold
    }

    private fun reportBlock(endTime: Long){
        // The start times are copied to locals because the next message overwrites the fields
        // before the posted task runs. The end thread time is read here, on the main thread,
        // because it is per-thread.
        val tempStartTime = startTime
        val tempStartThreadTime = this.startThreadTime
        val tempEndThreadTime = SystemClock.currentThreadTimeMillis()
        TaskExecutor.getHandler("block_handle_log").post(object :Runnable{
            override fun run() {
                this@LooperMonitor.listener!!.onBlock(tempStartTime, endTime, tempStartThreadTime, tempEndThreadTime)
            }
        })
    }

    private fun startStackSampler(){
        BlockCore.getInstance().stackSampler.start()
    }

    private fun stopStackSampler(){
        BlockCore.getInstance().stackSampler.stop()
    }
}
