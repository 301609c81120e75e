/*
 * Declares a detection engine: configure it for an image size, format and flags, run detection on
 * raw bytes, then destroy it.
 */
package com.lm.camerabase.detect;

/**
 * Interface for detection engine
 */
public interface DetectEngine {

    void configure(Object config, int imageWidth, int imageHeight, int format, int flags);

    Object detectFrame(byte[] image, int width, int height);

    void destroy();
}
