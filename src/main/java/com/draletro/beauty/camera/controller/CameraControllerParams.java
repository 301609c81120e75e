/*
 * Holds the controller view and vertical offset for parameter helpers; subclasses such as
 * ExposureAdjuster read both protected fields directly.
 */
package com.draletro.beauty.camera.controller;

import com.draletro.beauty.camera.controller.main.CameraParamsApi;
import com.draletro.beauty.camera.controller.main.ControllerView;

public class CameraControllerParams implements CameraParamsApi{
    protected int offsetY;
    protected ControllerView controllerView;

    public CameraControllerParams(ControllerView controllerView, int offsetY) {
        this.offsetY = offsetY;
        this.controllerView = controllerView;
    }
}
