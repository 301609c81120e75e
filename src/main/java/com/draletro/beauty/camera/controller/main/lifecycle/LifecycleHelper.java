package com.draletro.beauty.camera.controller.main.lifecycle;

import android.os.Bundle;

/**
 * Carries the camera settings state across the page leaving and coming back (request 108, the
 * settings screen): what that screen hands back is kept until the page has handled its result, then
 * applied through the LifecycleListener.
 */
public class LifecycleHelper {
    /** Result keys of the settings screen. */
    static final String KEY_SETTING_VISIBLE = "camera_setting_visible";
    static final String KEY_FLASH = "camera_setting_flash";

    /**
     * The page's settings state the helper reads and restores.
     */
    public interface LifecycleListener {
        void setSettingPanelVisible(boolean cameraSettingVisible);

        void setSkipRefresh(boolean skipRefresh);

        void setFlash(boolean flash);

        boolean isSettingPanelVisible();

        boolean canHandleSetting();
    }

    private LifecycleListener listener;
    private Bundle pendingResult;

    public LifecycleHelper(LifecycleListener listener) {
        this.listener = listener;
    }

    /**
     * The page starts again; arguments may hold the settings panel state to restore.
     */
    public void onResume(Bundle arguments) {
        if (listener != null && arguments != null && arguments.containsKey(KEY_SETTING_VISIBLE)) {
            listener.setSettingPanelVisible(arguments.getBoolean(KEY_SETTING_VISIBLE));
        }
    }

    /**
     * The page shows again: a panel left open is kept as it is, without a refresh.
     */
    public void onVisible() {
        if (listener != null && listener.isSettingPanelVisible() && listener.canHandleSetting()) {
            listener.setSkipRefresh(true);
        }
    }

    public void onResult(Bundle originData, Bundle newData) {
        pendingResult = newData;
    }

    /**
     * The page has handled the result: the flash setting from the settings screen takes effect.
     */
    public void onResultHandled() {
        Bundle result = pendingResult;
        pendingResult = null;
        if (listener == null || result == null) {
            return;
        }
        if (result.containsKey(KEY_FLASH)) {
            listener.setFlash(result.getBoolean(KEY_FLASH));
        }
        listener.setSkipRefresh(false);
    }

    public void clearListener() {
        listener = null;
    }
}
