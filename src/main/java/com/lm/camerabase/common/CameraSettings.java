package com.lm.camerabase.common;

/**
 * Size types of the camera settings.
 */
public class CameraSettings {

    /**
     * A width and height in pixels.
     */
    public static class Dimension {
        public int width;
        public int height;

        public Dimension(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
