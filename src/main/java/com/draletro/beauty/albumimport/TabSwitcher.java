/*
 * Callbacks fired when the style, filter, beauty or makeups tab is selected.
 */
package com.draletro.beauty.albumimport;

/**
 * 页面指示器切换tab
 *
 */
public interface TabSwitcher {

    void onStyleSelected();

    void onFilterSelected();

    void onBeautySelected();

    void onMakeupsSelected();
}
