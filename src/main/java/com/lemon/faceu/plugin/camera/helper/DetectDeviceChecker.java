/*
 * Lazily created singleton that reports whether the device ID tag from DeviceCompat equals "ID";
 * DetectFlagManager uses the answer to decide whether to rebuild detection flags per effect.
 */
package com.lemon.faceu.plugin.camera.helper;

import com.lemon.faceu.common.compatibility.DeviceCompat;

/**
 * Desc:   检测设备是否有效
 */

public class DetectDeviceChecker {

    private static final String DEVICE_ID_TAG = "ID";
    private static DetectDeviceChecker instance;

    public static DetectDeviceChecker getInstance() {
        if (instance == null) {
            synchronized (DetectDeviceChecker.class) {
                if (instance == null) {
                    instance = new DetectDeviceChecker();
                }
            }
        }
        return instance;
    }

    private DetectDeviceChecker() {

    }

    /**
     * 是否是开启240识别流程
     */
    public boolean isDeviceIdMatch() {
        return DEVICE_ID_TAG.equals(DeviceCompat.getDeviceIdTag());
    }


}
