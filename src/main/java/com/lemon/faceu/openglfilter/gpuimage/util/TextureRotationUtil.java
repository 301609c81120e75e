package com.lemon.faceu.openglfilter.gpuimage.util;

import com.lm.camerabase.common.FrameData;

/**
 * Texture coordinates for the full-screen quad (GlConstants.CUBE), for each rotation and flip.
 */
public class TextureRotationUtil {

    /**
     * One coordinate per CUBE vertex, sampling the texture upright.
     */
    public static final float[] TEXTURE_NO_ROTATION = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };

    /**
     * A new array: TEXTURE_NO_ROTATION turned by the rotation, each quarter turn taking (u, v) to
     * (v, 1 - u), then flipped along x and/or y.
     */
    public static float[] getRotation(FrameData rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] coords = TEXTURE_NO_ROTATION.clone();
        for (int i = 0; i < coords.length; i += 2) {
            for (int turn = 0; turn < rotation.ordinal(); turn++) {
                float u = coords[i];
                coords[i] = coords[i + 1];
                coords[i + 1] = 1.0f - u;
            }
            if (flipHorizontal) {
                coords[i] = 1.0f - coords[i];
            }
            if (flipVertical) {
                coords[i + 1] = 1.0f - coords[i + 1];
            }
        }
        return coords;
    }
}
