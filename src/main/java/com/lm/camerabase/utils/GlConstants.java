package com.lm.camerabase.utils;

/**
 * Vertex data shared by the camera's GL passes.
 */
public class GlConstants {

    /**
     * A full-screen quad as a triangle strip: bottom-left, bottom-right, top-left, top-right.
     */
    public static final float[] CUBE = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };
}
