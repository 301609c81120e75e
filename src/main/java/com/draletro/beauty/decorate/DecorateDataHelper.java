package com.draletro.beauty.decorate;

import com.lemon.faceu.sdk.utils.Logger;

/**
 * What the current result page was made with (effect, phone direction, whether it came from the
 * camera page), kept for the page's reports.
 */
public class DecorateDataHelper {
    static final String TAG = "DecorateDataHelper";

    static String effectName;
    static int phoneDirection;
    static boolean fromMultiCamera;

    public static void init(String effectName, int phoneDirection, boolean fromMultiCamera) {
        DecorateDataHelper.effectName = effectName;
        DecorateDataHelper.phoneDirection = phoneDirection;
        DecorateDataHelper.fromMultiCamera = fromMultiCamera;
        Logger.i(TAG, "decorate data: effect " + effectName + ", direction " + phoneDirection
                + ", from camera " + fromMultiCamera);
    }
}
