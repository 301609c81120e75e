/*
 * Static helpers that drive a CameraViewApi's camera through the chain view → fuCameraCore →
 * cameraController, each doing nothing or returning a default when any link is null. The capture
 * helpers wrap a CaptureRequest around a listener and return a Semaphore with zero permits. The
 * listener releases one permit after it has handed the frame, or a failure, to DecorateManager, so
 * a caller blocked in acquire() wakes only once that state is set. switchCamera chains reopening
 * with new parameters, the caller's open callback, starting the preview and a main-thread post.
 * Preview start is gated on the device-policy camera check.
 */
package com.lemon.faceu.plugin.camera.helper

import android.graphics.Point
import android.os.Handler
import android.os.Looper
import android.view.View
import com.lemon.faceu.common.core.AppEnvironment
import com.lemon.faceu.common.events.CameraStateEvent
import com.lemon.faceu.plugin.camera.capture.HqCaptureHelper
import com.lemon.faceu.plugin.camera.decorate.DecorateManager
import com.lemon.faceu.plugin.camera.resize.HdPicResizer
import com.lemon.faceu.sdk.event.EventBus
import com.lemon.faceu.sdk.utils.Logger
import com.lm.fucamera.capture.CaptureRequest
import com.lm.fucamera.camera.CameraController
import com.lm.fucamera.camera.CameraInfo
import com.lm.fucamera.buffer.CameraApi
import com.lm.fucamera.buffer.CameraParams
import com.lm.fucamera.buffer.DpmCameraChecker
import com.lm.fucamera.display.CameraViewApi
import com.lm.fucamera.display.ExtendedImageProvider
import com.lm.fucamera.display.Frame
import com.lm.fucamera.display.FrameProcessor
import com.lm.fucamera.display.RenderTarget
import java.util.concurrent.Semaphore

class CameraViewHelper {
    companion object {
        private var TAG = "CameraViewHelper"
        val tag: String
            get() = TAG

        fun notifyCameraChanged() {
            // Each call dispatches a new CameraStateEvent; nothing here records which change
            // triggered it.
            EventBus.getInstance().dispatchEvent(CameraStateEvent())
        }

        /**
         * Every helper goes through this chain; if the view, its core or its camera controller is null,
         * setters do nothing and getters fall back to false, 0, "" or null.
         */
        fun getCameraController(cameraView: CameraViewApi?) = cameraView?.fuCameraCore?.cameraController

        /**
         * Null when the view, its core or its controller is null, which the getters below turn
         * into their defaults.
         */
        fun getCameraInfo(cameraView: CameraViewApi?) = getCameraController(cameraView)?.getCameraInfo()
        fun isFocusLocked(cameraView: CameraViewApi?) = getCameraInfo(cameraView)?.focusLocked ?: false
        fun isAutoWhiteBalanceLocked(cameraView: CameraViewApi?) = getCameraInfo(cameraView)?.autoWhiteBalanceLocked ?: false
        fun isFaceDetectionSupported(cameraView: CameraViewApi?) = getCameraInfo(cameraView)?.faceDetectionSupported ?: false
        fun isSmoothingSupported(cameraView: CameraViewApi?) = getCameraInfo(cameraView)?.smoothingSupported ?: false
        /**
         * Falls back to 0 when no camera info is available, which callers cannot tell apart from a
         * reported zoom of 0.
         */
        fun getCurrentZoom(cameraView: CameraViewApi?) = getCameraInfo(cameraView)?.zoom ?: 0

        fun getPreviewSize(cameraView: CameraViewApi?) = getCameraInfo(cameraView)?.previewSize
        fun getPictureSize(cameraView: CameraViewApi?) = getCameraInfo(cameraView)?.pictureSize

        fun setZoom(cameraView: CameraViewApi?, zoom: Float) { getCameraController(cameraView)?.setZoom(zoom) }
        /**
         * Sends a capture request through the controller; with no controller the request is
         * dropped and its listener is never called.
         */
        fun setCaption(cameraView: CameraViewApi?, captionAction: CaptureRequest) { getCameraController(cameraView)?.capture(captionAction) }
        fun setCenterPoint(cameraView: CameraViewApi?, centerPoint: Point, width: Int, height: Int) { getCameraController(cameraView)?.setCenterPoint(centerPoint, width, height) }
        fun setFlash(cameraView: CameraViewApi?, flash: Boolean) { getCameraController(cameraView)?.setFlash(flash) }
        fun setMirror(cameraView: CameraViewApi?, mirror: Boolean) { getCameraController(cameraView)?.setMirror(mirror) }
        fun setWhiteBalance(cameraView: CameraViewApi?, flag: Boolean, whiteBalance: String) { getCameraController(cameraView)?.setWhiteBalance(flag, whiteBalance) }
        fun isCameraOpened(cameraView: CameraViewApi?) = getCameraController(cameraView)?.isOpened() ?: false

        fun startPreview(cameraView: CameraViewApi?): Boolean {
            // Refuses before looking up a controller when the device policy disables the camera.
            if (!DpmCameraChecker.isCameraEnabled(AppEnvironment.getInstance().getContext())) {
                return false
            }

            // With a controller, start()'s own result is returned; with none, the result is false.
            return getCameraController(cameraView)?.start() ?: false
        }

        fun stopPreview(cameraView: CameraViewApi?) { getCameraController(cameraView)?.stop() }

        fun pausePreview(cameraView: CameraViewApi?) { getCameraController(cameraView)?.pause() }

        fun resumePreview(cameraView: CameraViewApi?) { getCameraController(cameraView)?.resume() }

        /**
         * Goes to the core directly rather than the controller, so it runs even when no controller
         * is present.
         */
        fun resetRecorder(cameraView: CameraViewApi?) { cameraView?.fuCameraCore?.resetRecorder() }

        fun setEnabled(cameraView: CameraViewApi?, enabled: Boolean) { getCameraController(cameraView)?.setEnabled(enabled) }
        fun setOrientationLock(cameraView: CameraViewApi?, locked: Boolean) { getCameraController(cameraView)?.setOrientationLock(locked) }

        fun captureFrame(cameraView: CameraViewApi?, highQuality: Boolean): Semaphore {
            // Zero permits: acquire() on the returned semaphore blocks until a listener callback
            // releases one. If the controller chain is null, no request is sent and nothing
            // releases it.
            val semaphore = Semaphore(0)

            // The first argument is 1 for high quality and 0 otherwise; the same flag is given to
            // the HdPicResizer passed in the processor position.
            val callback = CaptureRequest(if (highQuality) 1 else 0, HdPicResizer(highQuality), CaptureCallback(semaphore))
            setCaption(cameraView, callback)
            return semaphore
        }

        /**
         * Each callback releases exactly one permit as its last step, so a waiter sees
         * DecorateManager and HqCaptureHelper already updated.
         */
        class CaptureCallback internal constructor(private val semaphore: Semaphore) : RenderTarget.RenderTargetListener {

            override fun onCaptureFail() {
                Logger.i(tag, "capture onCaptureFail ~~ $semaphore")
                // On failure DecorateManager is told its init failed instead of getting a source,
                // and the semaphore is still released so the waiter does not block.
                DecorateManager.getInstance().onInitFailed()
                semaphore.release()
            }

            override fun onCaptured(bitmap: Frame) {
                Logger.i(tag, "capture onCaptured ~~ $semaphore")
                DecorateManager.getInstance().setSource(bitmap)
                // HqCaptureHelper is sized from the captured frame's width and height, for example
                // 1080 by 1920 for a frame of that size.
                HqCaptureHelper.init(bitmap.width, bitmap.height)
                semaphore.release()
            }
        }

        fun captureFrameWithRenderer(cameraView: CameraViewApi?, highQuality: Boolean, flag: Boolean, processor: FrameProcessor?): Semaphore {
            val semaphore = Semaphore(0)
            // Same flow as captureFrame, except the caller's processor, which may be null,
            // replaces HdPicResizer.
            val callback = CaptureRequest(if (highQuality) 1 else 0, processor, RenderedCaptureCallback(semaphore))
            setCaption(cameraView, callback)
            return semaphore
        }

        /**
         * Behaves the same as CaptureCallback: failure reports init failed, success sets the
         * source and HqCaptureHelper size, and both release one permit.
         */
        class RenderedCaptureCallback internal constructor(private val semaphore: Semaphore) : RenderTarget.RenderTargetListener {

            override fun onCaptureFail() {
                Logger.i(tag, "capture onCaptureFail ~~ $semaphore")
                DecorateManager.getInstance().onInitFailed()
                semaphore.release()
            }

            override fun onCaptured(bitmap: Frame) {
                Logger.i(tag, "capture onCaptured ~~ $semaphore")
                DecorateManager.getInstance().setSource(bitmap)
                HqCaptureHelper.init(bitmap.width, bitmap.height)
                semaphore.release()
            }
        }

        fun setFrameCallbackOn(cameraView: CameraViewApi?, callback: ExtendedImageProvider.FrameCallback?) { getCameraController(cameraView)?.setFrameCallback(callback) }
        /**
         * The callback is reached only through the controller; with no controller neither onOpened
         * nor onFailed is called.
         */
        fun applyParameters(cameraView: CameraViewApi?, parameters: CameraParams, callback: CameraController.OpenCallback) { getCameraController(cameraView)?.applyParameters(parameters, callback) }

        /**
         * Switches the view's camera: reopens it with the parameters of the other facing and starts
         * its preview. The callback hears the opened camera before the preview starts, then
         * onSwitched runs on the main thread; a failed open reaches only the callback.
         */
        fun switchCamera(cameraView: CameraViewApi?, parameters: CameraParams, callback: CameraController.OpenCallback, onSwitched: Runnable) {
            applyParameters(cameraView, parameters, object : CameraController.OpenCallback {
                override fun onOpened(cameraInfo: CameraInfo) {
                    callback.onOpened(cameraInfo)
                    // startPreview re-checks the device-policy flag and its result is ignored
                    // here, so onSwitched is posted even when the preview does not start.
                    startPreview(cameraView)
                    // Posting always defers onSwitched to a later main-looper message, even when
                    // onOpened already runs on the main thread.
                    Handler(Looper.getMainLooper()).post(onSwitched)
                }

                override fun onFailed(failCode: Int) = callback.onFailed(failCode)
            })
        }
        /**
         * With a null view the task is dropped and never run.
         */
        fun runOnGlThread(cameraView: CameraViewApi?, task: Runnable) { cameraView?.runOnGLThread(task) }
        /**
         * Returns an empty string when there is no controller, as well as when getParameter itself
         * returns null.
         */
        fun getParameter(cameraView: CameraViewApi?, param: String) = getCameraController(cameraView)?.getParameter(param) ?: ""


        /**
         * Wraps the coordinates in a Point and forwards them with the same width and height to
         * setFocusPoint.
         */
        fun setFocusPointXY(cameraView: CameraViewApi?, x: Int, y: Int, width: Int, height: Int) { setFocusPoint(cameraView, Point(x, y), width, height) }

        fun setFocusPoint(cameraView: CameraViewApi?, centerPoint: Point, width: Int, height: Int) { getCameraController(cameraView)?.setFocusPoint(centerPoint, width, height) }

        /**
         * True while the view is in a window and its camera is open, so it need not be opened again.
         */
        fun isAttached(cameraView: CameraViewApi?) = (cameraView as? View)?.isAttachedToWindow == true && isCameraOpened(cameraView)

        /**
         * Closes the camera device, whichever view opened it (there is one per process).
         */
        fun closeCamera() { CameraApi.createInstance().release() }

        /**
         * Stops the view's preview. A view that stays active keeps its GL pipeline for the next
         * start; an inactive one releases it.
         */
        fun setViewActive(cameraView: CameraViewApi?, active: Boolean) {
            // Stop runs for both values of active; only the teardown below depends on it.
            getCameraController(cameraView)?.stop()
            if (!active) {
                // destroyAll runs only for an inactive view, so a view that stays active can be
                // started again without rebuilding.
                cameraView?.destroyAll()
            }
        }

        /**
         * Draws with the frame render of the front camera (true) or of the back one.
         */
        fun setFlipEnabled(cameraView: CameraViewApi?, frontCamera: Boolean) { cameraView?.fuCameraCore?.setRenderMirror(frontCamera) }

        /**
         * Switches the camera's HDR scene mode on, or back to auto.
         */
        fun setHdrEnabled(cameraView: CameraViewApi?, enabled: Boolean) { getCameraController(cameraView)?.setParameter("scene-mode", if (enabled) "hdr" else "auto") }
    }
}
