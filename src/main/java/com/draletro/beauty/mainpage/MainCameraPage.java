package com.draletro.beauty.mainpage;

/**
 * The camera page as the main screen sees it: told when it comes back to the front, and asked
 * whether it is busy capturing before the screen acts on its own.
 */
public interface MainCameraPage {
    void onPageResume();

    boolean isRecording();

    boolean isShutterPressed();

    boolean hasH5Entrance();

    void showEffectPreview();
}
