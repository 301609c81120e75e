package com.lemon.faceu.common.beauty;

/**
 * Face-shaping levels (0..100) applied together: cut face, small face and big eyes.
 */
public interface BeautyParams {

    int getCutFaceLevel();

    int getSmallFaceLevel();

    int getBigEyeLevel();
}
