/*
 * Sends one analytics event per MediaCodec encoding failure, bundling the frame size, the failing
 * step, the exception class and message with the OS release and device maker and model into a JSON
 * object handed to DataReporter.
 */
package com.draletro.beauty.report

import android.os.Build
import com.lemon.faceu.sdk.utils.Logger
import com.draletro.beauty.datareport.manager.DataReporter
import com.draletro.beauty.datareport.manager.ReportChannel
import org.json.JSONException
import org.json.JSONObject

object RecorderReportManager {

    const val TAG = "RecorderReportManager"

    fun reportMediaCodecEncodeFailed(w: Int, h: Int, whichStep: String, throwClass: String, throwMessage: String) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("width", w)
            jsonObject.put("height", h)
            jsonObject.put("crash_step", whichStep)
            jsonObject.put("sysVer", Build.VERSION.RELEASE)
            jsonObject.put("manufacturer", Build.MANUFACTURER)
            jsonObject.put("model", Build.MODEL)
            jsonObject.put("throw_class", throwClass)
            jsonObject.put("throw_message", throwMessage)
            DataReporter.report("MediaCodec_Encode_Failed", jsonObject, ReportChannel.TOUTIAO)
        } catch (e: JSONException) {
            Logger.e(TAG, "reportMediaCodecEncodeFailed: ", e)
        }
    }

}
