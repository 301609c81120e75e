package com.lemon.faceu.common.permission;

import android.Manifest;
import android.app.Activity;

import com.lemon.base.permission.PermissionCallback;
import com.lemon.base.permission.PermissionHelper;
import com.lemon.faceu.sdk.utils.Logger;

/**
 * Follows up the app's own permission prompts: once the user agrees there, the system permission
 * is asked for, or, when the system will no longer ask, the app's settings page is opened.
 */
public class PermissionSettings {
    private static final String TAG = "PermissionSettings";

    /**
     * The user agreed to the app's microphone prompt.
     */
    public static void onMicPermissionGranted(final Activity activity) {
        if (activity == null) {
            return;
        }
        final String[] mic = new String[]{Manifest.permission.RECORD_AUDIO};
        if (PermissionHelper.hasPermissions(activity, mic)) {
            return;
        }
        if (PermissionHelper.isNeverAskAgain(activity, Manifest.permission.RECORD_AUDIO)) {
            PermissionUtils.openAppSettings(activity);
            return;
        }
        PermissionHelper.requestPermissions(activity, mic, new PermissionCallback() {
            @Override
            public void onResult(boolean isGranted) {
                Logger.i(TAG, "mic permission granted: " + isGranted);
            }

            @Override
            public void onRetry() {
                PermissionHelper.requestPermissions(activity, mic, this);
            }
        });
    }
}
