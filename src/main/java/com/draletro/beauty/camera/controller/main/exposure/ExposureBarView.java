/*
 * Wraps the exposure bar found by id in the root view and forwards translation and level-listener
 * calls to it; the field is protected so ExposureAdjuster in the same package can animate the bar
 * directly.
 */
package com.draletro.beauty.camera.controller.main.exposure;

import android.view.View;

import com.draletro.beauty.R;
import com.draletro.beauty.camera.controller.main.ControllerView;
import com.draletro.beauty.uimodule.view.DecorateExposureBar;

public class ExposureBarView implements ControllerView{

    protected DecorateExposureBar exposureBar;

    public ExposureBarView(View rootView) {
        exposureBar = rootView.findViewById(R.id.exposure_adjust_bar);
    }

    protected void setTranslationY(float translationY) {
        exposureBar.setTranslationY(translationY);
    }

    protected void setOnLevelChangeListener(DecorateExposureBar.ExposureBarListener listener) {
        exposureBar.setOnLevelChangeListener(listener);
    }
}
