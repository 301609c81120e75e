/*
 * Base class for periodic sampling on a named TaskExecutor handler. start schedules a task that
 * calls onSample and reposts itself every interval. This continues until stop clears the running
 * flag and removes the task.
 */
package com.draletro.beauty.monitor

import com.lemon.faceu.sdk.task.TaskExecutor
import com.lemon.faceu.sdk.utils.Logger

import java.util.concurrent.atomic.AtomicBoolean

abstract class Sampler(interval: Long) {
    companion object{
        const val TAG = "Sampler"
        private const val DEFAULT_INTERVAL = 1000
    }
    protected var running = AtomicBoolean(false)
    private val sampleTask = object : Runnable{
        override fun run() {
            onSample()
            if(running.get()){
                TaskExecutor.getHandler(getHandlerName()).postDelayed(this,this@Sampler.interval)
            }
        }

    }
    /**
     * An interval of 0 falls back to 1000 ms.
     */
    protected var interval:Long = if(interval == 0L) DEFAULT_INTERVAL.toLong() else interval

    fun start(){
        if(running.get()){
            Logger.i(TAG,"invoke start(),isStart=true so return")
            return
        }
        running.set(true)
        // Removing any pending task first keeps a quick stop-then-start from leaving two chains.
        // The first sample comes one interval later: at 1000 ms with a stop at 2500 ms, samples
        // run at 1000 and 2000.
        TaskExecutor.getHandler(getHandlerName()).removeCallbacks(sampleTask)
        TaskExecutor.getHandler(getHandlerName()).postDelayed(sampleTask,this.interval)
    }

    fun stop(){
        if(!running.get()){
            Logger.i(TAG,"invoke stop(),isStart=false so return")
            return
        }
        running.set(false)
        TaskExecutor.getHandler(getHandlerName()).removeCallbacks(sampleTask)
    }

    abstract fun onSample()

    abstract fun getHandlerName():String


}
