package com.lemon.faceu.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Tells whether assets copied out of the APK for an owner are from an older install, so they have
 * to be copied again. The app version they were installed for is kept in preferences.
 */
public class AssetInstaller {

    private static final String PREFS = "asset_installer";

    /**
     * The install state of one owner's assets.
     */
    public static class InstallResult {
        /** The assets were not installed for this app version yet. */
        public final boolean newInstall;
        private final SharedPreferences prefs;
        private final String key;
        private final long version;

        InstallResult(boolean newInstall, SharedPreferences prefs, String key, long version) {
            this.newInstall = newInstall;
            this.prefs = prefs;
            this.key = key;
            this.version = version;
        }

        /**
         * Records the assets as installed for this app version.
         */
        public void markInstalled() {
            prefs.edit().putLong(key, version).apply();
        }
    }

    public static InstallResult checkInstall(Context context, Class<?> owner, String name) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String key = owner.getName() + "/" + name;
        long version = appVersion(context);
        return new InstallResult(prefs.getLong(key, -1) != version, prefs, key, version);
    }

    private static long appVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
