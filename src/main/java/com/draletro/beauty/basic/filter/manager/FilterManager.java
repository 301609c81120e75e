package com.draletro.beauty.basic.filter.manager;

import com.draletro.beauty.effect3.FilterStructHolder;

/**
 * Keeps the filter package warm for the camera's filter panels: the start-up thread asks it to
 * preload, which fetches the package when the one on the device is due.
 */
public class FilterManager {

    private static final FilterManager INSTANCE = new FilterManager();

    private final FilterStructHolder holder = new FilterStructHolder();

    public static FilterManager getInstance() {
        return INSTANCE;
    }

    public void preload() {
        holder.startLoading();
    }
}
