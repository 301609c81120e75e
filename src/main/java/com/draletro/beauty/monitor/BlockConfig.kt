package com.draletro.beauty.monitor

class BlockConfig private constructor(){
    fun getBlockThresholdMs() = blockThreshold

    fun getSampleIntervalMs() = sampleInterval

    fun getStackKey() = "block_stack"

    companion object{
        fun warmUp() {}
        fun getInstance(): BlockConfig {
            return Holder.instance
        }
    }

    /**
     * Both values are milliseconds; BlockCore reads them once when it is constructed, and
     * BlockInstrument.setBlockThreshold also hands a new threshold to the running monitor.
     */
    var sampleInterval = 1000L
    var blockThreshold = 3000L

    private object Holder {
        val instance = BlockConfig()
    }
}
