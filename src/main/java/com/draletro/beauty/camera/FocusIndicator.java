package com.draletro.beauty.camera;

/**
 * The focus ring of the camera page, shown where the camera focuses (a tapped point or a face).
 */
public interface FocusIndicator {

    /**
     * Shows the ring centred on the point, in px of the preview.
     */
    void showFocus(int x, int y);
}
