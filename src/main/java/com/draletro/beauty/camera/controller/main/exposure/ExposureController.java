/*
 * Builds an ExposureBarView from the root, wraps it in an ExposureAdjuster during superclass
 * construction, and forwards the listener and the show and hide requests to that adjuster.
 */
package com.draletro.beauty.camera.controller.main.exposure;

import android.view.View;

import com.draletro.beauty.camera.controller.BaseCameraController;
import com.draletro.beauty.camera.controller.main.ControllerView;

public class ExposureController extends BaseCameraController{

    private ExposureAdjuster adjuster;

    public ExposureController(View root, int paddingTop, ExposureListener listener) {
        super(root, paddingTop);
        // adjuster is already set because configure ran inside super(), and since it has no
        // initializer it is not reset afterwards.
        adjuster.setListener(listener);
    }

    @Override
    protected ControllerView createControllerView(View root) {
        return new ExposureBarView(root);
    }

    @Override
    protected void configure(ControllerView controllerView, int paddingTop) {
        adjuster = new ExposureAdjuster(controllerView, paddingTop);
    }

    public void showExposureBar() {
        adjuster.showExposureBar();
    }

    public void hideExposureBar() {
        adjuster.hideExposureBar();
    }


    public interface ExposureListener {
        void onLevelChanged(float level, int progress);
    }
}
