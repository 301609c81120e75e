package com.draletro.beauty.mainpage;

import com.lemon.faceu.common.storage.ad.model.AdContent;

/**
 * What the camera page asks of the activity hosting it: the entrance ad it holds for the camera,
 * and the notice that the ad was shown.
 */
public interface FragCameraCallback {

    AdContent getEntranceAdContent();

    void onAdContentShown();
}
