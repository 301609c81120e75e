package com.draletro.beauty.camera;

/**
 * Takes the beauty levels tuned with the camera page's parameter bars: one level, or the three
 * values of the bars together.
 */
public interface BeautyParamController {

    void setLevel(int level);

    void setParams(int value1, int value2, int value3);
}
