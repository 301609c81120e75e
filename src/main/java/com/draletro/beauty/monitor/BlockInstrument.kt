/*
 * Process-wide switch for block monitoring. Starting installs BlockCore's LooperMonitor as the
 * main Looper's message printer, stopping clears it, and the started flag makes repeated calls
 * no-ops.
 */
package com.draletro.beauty.monitor

import android.os.Looper

class BlockInstrument private constructor(){
    private val blockCore:BlockCore
    private var started = false

    init {
        blockCore = BlockCore.getInstance()
    }

    fun start(){
        if (!started) {
            started = true
            Looper.getMainLooper().setMessageLogging(blockCore.monitor)
        }
    }

    fun stop(){
        if (started) {
            started = false
            Looper.getMainLooper().setMessageLogging(null)
        }
    }

    /**
     * Both the config and the live monitor are updated, because BlockCore read the threshold from
     * the config only once.
     */
    fun setBlockThreshold(thresholdMillis: Long){
        BlockConfig.getInstance().blockThreshold = thresholdMillis
        blockCore.monitor.blockThreshold = thresholdMillis
    }

    companion object{
        private val TAG = "BlockInstrument"
        fun warmUpInstance():BlockInstrument{
            BlockConfig.warmUp()
            return BlockInstrument.getInstance()
        }

        fun getInstance():BlockInstrument{
            return Holder.instance
        }
    }

    private object Holder{
        val instance = BlockInstrument()
    }
}
