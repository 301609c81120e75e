package com.lemon.base.permission;

/**
 * The answer to a PermissionHelper.requestPermissions call.
 */
public interface PermissionCallback {

    /**
     * isGranted is true only when every asked permission was granted.
     */
    void onResult(boolean isGranted);

    /**
     * The prompt was interrupted before the user answered; the caller may ask again.
     */
    void onRetry();
}
