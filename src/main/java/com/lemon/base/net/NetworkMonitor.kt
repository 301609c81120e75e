/*
 * Both public calls go through activeNetwork, which queries the system on each call and keeps no
 * state. When AppEnvironment has no context or there is no ConnectivityManager, it yields null, so
 * isConnected gives false and getNetworkType gives NETWORK_NONE.
 */
package com.lemon.base.net

import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import com.lemon.faceu.common.core.AppEnvironment

/**
 * Reads the device's current network from the ConnectivityManager: whether it is connected and
 * of which kind (Wi-Fi, 2G/3G/4G or other mobile). Needs AppEnvironment to be set up.
 */
object NetworkMonitor {

    enum class NetworkType {
        NETWORK_NONE,
        NETWORK_WIFI,
        NETWORK_2G,
        NETWORK_3G,
        NETWORK_4G,
        NETWORK_MOBILE
    }

    /**
     * A null network is not connected, since null == true is false.
     */
    fun isConnected(): Boolean = activeNetwork()?.isConnected == true

    fun getNetworkType(): NetworkType {
        val info = activeNetwork()
        if (info == null || !info.isConnected) {
            return NetworkType.NETWORK_NONE
        }
        if (info.type == ConnectivityManager.TYPE_WIFI) {
            return NetworkType.NETWORK_WIFI
        }
        // A connected network that is neither Wi-Fi nor mobile, such as Ethernet, is also reported
        // as NETWORK_MOBILE.
        if (info.type != ConnectivityManager.TYPE_MOBILE) {
            return NetworkType.NETWORK_MOBILE
        }
        // Mobile networks are graded by radio subtype: HSPAP gives 3G, LTE gives 4G, and any
        // subtype not listed, such as NETWORK_TYPE_UNKNOWN, falls back to NETWORK_MOBILE.
        return when (info.subtype) {
            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE,
            TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT,
            TelephonyManager.NETWORK_TYPE_IDEN -> NetworkType.NETWORK_2G
            TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0,
            TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_EVDO_B,
            TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA,
            TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_EHRPD,
            TelephonyManager.NETWORK_TYPE_HSPAP -> NetworkType.NETWORK_3G
            TelephonyManager.NETWORK_TYPE_LTE -> NetworkType.NETWORK_4G
            else -> NetworkType.NETWORK_MOBILE
        }
    }

    /**
     * Suppresses warnings for the deprecated NetworkInfo API used below.
     */
    @Suppress("DEPRECATION")
    private fun activeNetwork(): android.net.NetworkInfo? {
        val context = AppEnvironment.getInstance().context ?: return null
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return manager?.activeNetworkInfo
    }
}
