/*
 * Base for camera controllers: the constructor builds the view wrapper from the root view, then
 * hands it with the top padding to the subclass's configure step.
 */
package com.draletro.beauty.camera.controller;

import android.view.View;

import com.draletro.beauty.camera.controller.main.CameraControllerApi;
import com.draletro.beauty.camera.controller.main.ControllerView;

public abstract class BaseCameraController implements CameraControllerApi {
    protected ControllerView controllerView;

    /**
     * Both hooks run inside superclass construction, before any subclass field initializers run.
     */
    public BaseCameraController(View root, int paddingTop) {
        controllerView = createControllerView(root);
        configure(controllerView, paddingTop);
    }

    protected abstract ControllerView createControllerView(View root);
    protected abstract void configure(ControllerView controllerView, int paddingTop);
}
