/*
 * Describes one camera frame: its pixel buffer plus format, size, rotation, mirroring, brightness
 * and id. copyFrom and reset update every field in one call.
 */
package com.lm.camerabase.detect;

/**
 * 帧信息数据载体
 **/
public class FrameInfo2 {
    public int frameId;
    public byte[] imageData;
    public int format;
    public int width;
    public int height;
    public int rotation;
    public boolean mirrored;
    public int brightness;

    public void copyFrom(FrameInfo2 info) {
        // Shares the source's byte array rather than duplicating it, so later writes to the buffer
        // show through both instances.
        imageData = info.imageData;
        format = info.format;
        width = info.width;
        height = info.height;
        rotation = info.rotation;
        frameId = info.frameId;
        brightness = info.brightness;
        mirrored = info.mirrored;
    }

    public void reset() {
        imageData = null;
        width = 0;
        height = 0;
        rotation = 0;
        frameId = 0;
        format = 0;
        brightness = 0;
        mirrored = false;
    }
}
