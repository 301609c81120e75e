/*
 * Holds one preview frame's bytes, size and camera, and keeps a companion pool of frame objects:
 * obtain reuses a released frame or makes a new one, recycle and release put one back, and copy
 * fills a pooled frame with a deep copy of this frame's bytes.
 */
package com.lm.fucamera.buffer

import android.hardware.Camera
import java.util.LinkedList

class PreviewFrame {

    var data: ByteArray? = null
    var width: Int = 0
    var height: Int = 0
    var camera: Camera? = null

    fun recycle() {
        release(this)
    }

    fun copy(): PreviewFrame {
        val previewFrame = obtain()
        if (previewFrame.data == null || previewFrame.data!!.size < data!!.size) {
            // Frames use 3/2 bytes per pixel: 640x480 needs 640 * 480 * 3 / 2 = 460800 bytes. A
            // pooled frame keeps its previous array when that array is large enough.
            previewFrame.data = ByteArray(width * height * 3 / 2)
        }
        previewFrame.width = width
        previewFrame.height = height
        previewFrame.camera = camera
        System.arraycopy(data!!, 0, previewFrame.data, 0, data!!.size)
        return previewFrame
    }

    companion object {

        private val pool = LinkedList<PreviewFrame>()

        fun release(data: PreviewFrame) {
            // Fields are not cleared, so a pooled frame keeps its old array for copy to reuse when
            // it is large enough.
            pool.add(data)
        }

        fun obtain(): PreviewFrame {
            return if (!pool.isEmpty()) {
                pool.remove()
            } else PreviewFrame()
        }
    }
}
