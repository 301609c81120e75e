package com.draletro.beauty.camera.controller.main;

/**
 * Marks the view side of a camera controller: the widgets it finds under the screen's root view.
 */
public interface ControllerView {
}
