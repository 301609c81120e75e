package com.draletro.beauty.camera.controller.main;

/**
 * Marks the object a camera controller builds to place and drive its view.
 */
public interface CameraParamsApi {
}
