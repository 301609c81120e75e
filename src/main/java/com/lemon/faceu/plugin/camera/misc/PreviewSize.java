package com.lemon.faceu.plugin.camera.misc;

/**
 * The preview sizes the camera screens ask the camera for, portrait width x height, each in a
 * normal and an HD form, with the screen orientation the request is made for (0, portrait).
 */
public enum PreviewSize {
    FullScreen(720, 1280, 0),
    HD_FullScreen(1080, 1920, 0),
    WideScreen(720, 1440, 0),
    HD_WideScreen(1080, 2160, 0);

    private final int width;
    private final int height;
    private final int orientation;

    PreviewSize(int width, int height, int orientation) {
        this.width = width;
        this.height = height;
        this.orientation = orientation;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * The orientation handed on as the fourth argument of a CameraRequest.
     */
    public int getOrientation() {
        return orientation;
    }
}
