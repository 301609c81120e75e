/*
 * Callback given the elapsed-realtime and thread-time bounds of one blocked message.
 */
package com.draletro.beauty.monitor

interface BlockListener {
    fun onBlock(startTime: Long, endTime: Long, startThreadTime: Long, endThreadTime: Long)
}
