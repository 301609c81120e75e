package com.draletro.beauty.camera.controller.main;

/**
 * Marks a controller of a part of the camera screen (exposure, shutter, settings, ...).
 */
public interface CameraControllerApi {
}
