package com.lemon.faceu.common.compatibility;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.draletro.beauty.BuildConfig;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.util.NetworkUtils;

import java.util.Locale;
import java.util.UUID;

/**
 * Facts about the device and the installed app that requests, reports and SDK setup carry: names,
 * versions, ids, the ROM, the network access type and the GPU.
 */
public class DeviceCompat {

    /** Where the OpenUDID lives; OpenUdidService answers other apps from the same place. */
    static final String OPEN_UDID_PREFS = "openudid_prefs";
    static final String OPEN_UDID_KEY = "openudid";

    /** The GPU as the GL driver names it. */
    public static class GpuInfo {
        public String renderer = "";
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    /** The installed version code as text; "" when the package can't be read. */
    public static String getVersionCode(Context context) {
        try {
            return String.valueOf(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getUpdateVersionCode() {
        return BuildConfig.VERSION_CODE;
    }

    /** Whether AppsFlyer may collect the device's hardware identifiers: it may not. */
    public static boolean getAppsFlyerSetting() {
        return false;
    }

    /** The country the device is set to, e.g. "US"; effects are offered per country. */
    public static String getLocationInfo() {
        return Locale.getDefault().getCountry();
    }

    public static String getDeviceId() {
        return AppEnvironment.getInstance().getDeviceId();
    }

    /** The signed-in user's id; "" without an account. */
    public static String getUserId() {
        return AppEnvironment.getInstance().getAccount() == null
                ? "" : AppEnvironment.getInstance().getAccount().getUid();
    }

    /** The tag the face-detection experiment gives a device id; no device is tagged here. */
    public static String getDeviceIdTag() {
        return "";
    }

    /** The OpenUDID: made once on first use and kept for every later caller. */
    public static synchronized String getOpenUdid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(OPEN_UDID_PREFS, Context.MODE_PRIVATE);
        String udid = prefs.getString(OPEN_UDID_KEY, null);
        if (udid == null) {
            udid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(OPEN_UDID_KEY, udid).apply();
        }
        return udid;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getRomName() {
        return Build.BRAND;
    }

    public static String getRomVersion() {
        return Build.DISPLAY;
    }

    /** How the device is online: "wifi", "2g", "3g", "4g", "mobile" or "none". */
    public static String getAccessType() {
        switch (NetworkUtils.getNetworkStatus()) {
            case NETWORK_WIFI:
                return "wifi";
            case NETWORK_2G:
                return "2g";
            case NETWORK_3G:
                return "3g";
            case NETWORK_4G:
                return "4g";
            case NETWORK_MOBILE:
                return "mobile";
            default:
                return "none";
        }
    }

    /** The renderer is only known from a GL context; without one it is "". */
    public static GpuInfo getGpuInfo(Context context) {
        return new GpuInfo();
    }
}
