package com.draletro.beauty.camera.controller.main.setting;

/**
 * What the camera settings bar asks of the camera page: the shooting ratio and the settings that
 * take effect on the page at once.
 */
public interface CameraSettingCallback {
    /**
     * The settings' look follows the ratio now shown.
     */
    void updateRatioStyle();

    void onRatioChanged(int currentRatioType, int chooseRatioType);

    int getCameraRatio();

    void onTorchSettingChanged(boolean enabled);

    void onFastPhotoChanged(boolean enabled);
}
