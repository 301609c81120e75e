package com.lemon.base.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.lemon.faceu.sdk.utils.Logger;

/**
 * Runtime permissions: whether the app holds them, asking the user through the system prompt with
 * the answer coming back to a PermissionCallback, and whether a refused permission can no longer
 * be asked for, so that only the app's settings page can grant it.
 */
public class PermissionHelper {

    private static final String TAG = "PermissionHelper";
    static final String FRAGMENT_TAG = "permission_request";
    static final int REQUEST_CODE = 0x7e1;

    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shows the system prompt for the permissions the app lacks; the answer goes to callback on
     * the main thread. With nothing lacking (always so before Android 6, where permissions come
     * with the install), callback gets a grant at once.
     */
    public static void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        if (hasPermissions(activity, permissions)) {
            callback.onResult(true);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = permissions;
        fragment.callback = callback;
        FragmentManager manager = activity.getFragmentManager();
        manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    /**
     * True when the permission is refused and the system will not show its prompt again ("don't
     * ask again" was chosen, or a policy blocks it).
     */
    public static boolean isNeverAskAgain(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * A window-less fragment that asks for the permissions once it is attached and hands the
     * system's answer to the callback, then removes itself. Only used from Android 6 on.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static class RequestFragment extends Fragment {
        String[] permissions;
        PermissionCallback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                // recreated by the system after the request was lost
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (callback == null) {
                return;
            }
            if (grantResults.length == 0) {
                Logger.i(TAG, "permission request interrupted");
                callback.onRetry();
                return;
            }
            boolean granted = true;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            callback.onResult(granted);
        }
    }
}
