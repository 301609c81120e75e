/*
 * Reports the device's connectivity by asking the ConnectivityManager for the active network and
 * sorting it into offline, Wi-Fi or a mobile generation chosen from its subtype. Every public
 * method goes through the private context overload. The no-argument ones take the context from
 * AppEnvironment. getNetworkType hands out the enum's ordinal, so the enum's order is part of what
 * callers receive.
 */
package com.lemon.faceu.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.lemon.faceu.common.core.AppEnvironment;

/**
 * The device's network state: whether it is online, and over what (Wi-Fi or a mobile generation).
 */
public class NetworkUtils {

    /** How the device is online; NETWORK_NONE first, so its ordinal is 0. */
    public enum NetworkStatus {
        NETWORK_NONE,
        NETWORK_WIFI,
        NETWORK_2G,
        NETWORK_3G,
        NETWORK_4G,
        /** A mobile network of another or unknown generation. */
        NETWORK_MOBILE
    }

    /** The ordinal of the network status; 0 when offline. */
    public static int getNetworkType(Context context) {
        // For example, Wi-Fi gives 1 and LTE gives 4, so reordering the enum changes these values
        // for every caller.
        return getNetworkStatus(context).ordinal();
    }

    public static NetworkStatus getNetworkStatus() {
        return getNetworkStatus(AppEnvironment.getInstance().getContext());
    }

    public static boolean isConnected() {
        return getNetworkStatus() != NetworkStatus.NETWORK_NONE;
    }

    private static NetworkStatus getNetworkStatus(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A missing ConnectivityManager, no active network, or one not yet connected all count as
        // offline.
        if (info == null || !info.isConnected()) {
            return NetworkStatus.NETWORK_NONE;
        }
        // Wi-Fi is tested before the subtype switch, so only non-Wi-Fi connections reach it.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkStatus.NETWORK_WIFI;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetworkStatus.NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NetworkStatus.NETWORK_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetworkStatus.NETWORK_4G;
            // Subtypes not listed here, including newer ones, count as a mobile network of unknown
            // generation rather than as offline.
            default:
                return NetworkStatus.NETWORK_MOBILE;
        }
    }
}
