package com.draletro.beauty.report

import com.draletro.beauty.datareport.manager.DataReporter
import com.lemon.faceu.sdk.utils.Logger

/**
 * Reports a crash of the hardware video encoder (the codec, the size and profile it was set up
 * with, and the error) through the app's one analytics reporter; the camera then records with
 * the software encoder.
 */
object MediaCodecCrashReporter {

    private const val TAG = "MediaCodecCrashReporter"

    fun report(width: Int, height: Int, codecName: String?, profile: Int, errorInfo: String?) {
        Logger.e(TAG, "media codec %s crashed at %dx%d profile %d: %s", codecName, width, height, profile, errorInfo)
        val params = HashMap<String, Any?>()
        params["width"] = width
        params["height"] = height
        params["codec_name"] = codecName
        params["profile"] = profile
        params["error_info"] = errorInfo
        DataReporter.report("media_codec_crash", params)
    }
}
