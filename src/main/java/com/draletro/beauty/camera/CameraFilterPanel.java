package com.draletro.beauty.camera;

import android.os.Bundle;

/**
 * The filter, looks and pose panel of the camera page, as the page drives it: touch and the pose
 * tab switched while a picture is taken, the preview ratio, deep links choosing an item, and the
 * choice restored after an effect preview.
 */
public interface CameraFilterPanel {

    void setTouchEnabled(boolean enabled);

    void setPoseTabEnabled(boolean enabled);

    boolean isExpanded();

    void updateRatio(int cameraRatio);

    void dismissTips();

    /**
     * Selects the filter, look or pose a deep link of the given intention ("filter", "looks",
     * "pose") names in its data.
     */
    void selectByDeepLink(String intention, Bundle data);

    void restoreSelection();

    /**
     * Opens the panel last shown (the beauty panel at first).
     */
    void showCurrentPanel();

    /**
     * Hides the panel that is open; false when none was, or the effect in use keeps it open.
     */
    boolean tryHidePanel();

    /**
     * The page is detached: the panel lets go of it.
     */
    void onDetach();

    /**
     * A fling on the preview: the next filter (or look, in looks mode) is chosen.
     */
    void stepForward();

    void stepBack();

    /**
     * Shows the effect bar's buttons; they stay hidden while a panel is open.
     */
    void showBar();

    void hideBar();
}
