package com.draletro.beauty.basic.filter;

/**
 * A list of filters the user picks from: it finds an item's row, refreshes a row whose download
 * state changed, follows the camera ratio, and steps to the next or previous item on a swipe.
 */
public interface FilterPanel {

    void onFilterChanged(long filterId);

    void setCameraRatio(int cameraRatio);

    /**
     * The row of the item with this id, or -1.
     */
    int getPosition(long filterId);

    void next();

    void previous();
}
