package com.lm.camerabase.config;

/**
 * Switches of the camera engine the app sets at run time.
 */
public class CameraFlags {

    /**
     * Recordings are made without audio, e.g. while another app holds the microphone.
     */
    public static volatile boolean audioBlocked = false;
}
