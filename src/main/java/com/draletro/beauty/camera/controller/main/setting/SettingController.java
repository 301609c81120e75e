package com.draletro.beauty.camera.controller.main.setting;

import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * The camera page's settings bar: its entry button, the panel of settings it opens, and the
 * values of the settings (by id: 1 flash, 3 countdown 0/1/2 for off/3 s/7 s, 4 touch capture,
 * 5 fast photo, 6 HD front photo, 7 torch, 8 extra setting).
 */
public interface SettingController {
    /** Builds the panel once the page's views are laid out. */
    void initLayout();

    boolean isSettingOn(int id);

    int getSettingValue(int id);

    void setItemIcon(int item, int iconRes);

    void setGridId(int gridId);

    void setFrontFlashSupported(boolean supported);

    void setEntryVisible(boolean visible);

    boolean isShowing();

    void setContentHidden(boolean hidden);

    void hideContent();

    void resetContent();

    void hideViews();

    void showViews();

    void setViewsAlpha(float alpha);

    void onVisible();

    void onCameraSwitch();

    void onPanelShow();

    void onTabChanged();

    void handlePanelTouch();

    /** The filter panel is about to open; true when the settings panel took the action instead. */
    boolean handleFilterOpen();

    boolean handleTouch(MotionEvent ev);

    boolean handleSingleTap(MotionEvent ev);

    boolean handleFlingLeft();

    boolean handleFlingRight();

    boolean onKeyDown(int keyCode, KeyEvent event);
}
