package com.lm.camerabase.config;

/**
 * Camera settings the app hands to the camera engine at run time, for the first and the second
 * camera, from the device's compat config.
 */
public class CameraBaseConfig {

    public static volatile int primarySetting = 0;
    public static volatile int secondarySetting = 0;
}
