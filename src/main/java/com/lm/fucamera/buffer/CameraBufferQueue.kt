/*
 * Buffers camera preview frames between the camera callback and a consumer, holding at most two
 * queued frames and recycling their byte arrays as callback buffers. obtainBuffer queues the array
 * the camera just filled and returns an array of the same length for the next callback; takeFrame
 * hands the oldest frame to the consumer. Frames given back through returnBuffer, or pushed out
 * when the queue is full, supply arrays to reuse. Public methods are synchronized on the instance,
 * so both sides share the queues under one lock.
 */
package com.lm.fucamera.buffer

import android.hardware.Camera
import java.util.LinkedList

class CameraBufferQueue {

    private val MAX_QUEUED = 2
    private val bufferQueue = LinkedList<PreviewFrame>()
    private val reusableQueue = LinkedList<PreviewFrame>()
    private var width = 0
    private var height = 0
    private var queuedCount = 0
    private var bufferSize = 0

    @Synchronized
    fun obtainBuffer(camera: Camera, buffer: ByteArray, width: Int, height: Int): ByteArray {
        // A new preview size drops every queued and reusable frame and takes the incoming array's
        // length as the buffer size.
        if (width != this.width || height != this.height) {
            this.width = width
            this.height = height
            bufferQueue.clear()
            reusableQueue.clear()
            queuedCount = 0
            bufferSize = buffer.size
        }
        // With two frames already queued, the oldest moves to the reusable queue so its array can
        // go back to the camera.
        if (queuedCount == MAX_QUEUED) {
            val previewData = bufferQueue.remove()
            returnBuffer(previewData)
            queuedCount--
        }
        val previewData2 = PreviewFrame.obtain()
        previewData2.camera = camera
        previewData2.data = buffer
        previewData2.width = width
        previewData2.height = height
        bufferQueue.add(previewData2)
        queuedCount++
        var buffer: ByteArray? = null
        //引用该数据，数组才不会被回收，复用
        if (!reusableQueue.isEmpty()) {
            val oldData = reusableQueue.remove()
            // An array of another length is dropped and a fresh one of bufferSize bytes is
            // allocated below.
            if (oldData.data!!.size == bufferSize) {
                //长宽一致才能被使用
                buffer = oldData.data
            }
        }
        if (buffer == null) {
            buffer = ByteArray(bufferSize)
        }
        return buffer
    }

    @Synchronized
    fun takeFrame(width: Int, height: Int): PreviewFrame? {
        var previewData: PreviewFrame? = null
        // At 3/2 bytes per pixel, 1280x720 gives 1382400 bytes; any other bufferSize clears the
        // queues and returns null.
        val length = width * height * 3 / 2
        if (length != bufferSize) {
            reset()
        } else if (!bufferQueue.isEmpty()) {
            queuedCount--
            previewData = bufferQueue.remove()
        }
        return previewData
    }

    @Synchronized
    fun reset() {
        // Zeroing the size makes the next obtainBuffer see a change and take bufferSize from the
        // array it is given.
        height = 0
        width = height
        clearQueues()
    }

    private fun clearQueues() {
        bufferQueue.clear()
        queuedCount = 0
        bufferSize = 0
        reusableQueue.clear()
    }

    @Synchronized
    fun peekFrame(): PreviewFrame? {
        return if (!bufferQueue.isEmpty()) {
            // Returns a pooled copy and leaves the queued frame in place for takeFrame.
            bufferQueue[0].copy()
        } else null
    }

    @Synchronized
    fun returnBuffer(previewData: PreviewFrame) {
        reusableQueue.add(previewData)
    }
}
