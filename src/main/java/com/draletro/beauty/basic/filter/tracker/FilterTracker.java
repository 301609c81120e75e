package com.draletro.beauty.basic.filter.tracker;

/**
 * Remembers which kind of panel made the last effect change: a plain filter or a look. The camera
 * page's step calls go to the looks panel while a look was the last change.
 */
public class FilterTracker {

    private static final FilterTracker INSTANCE = new FilterTracker();

    private volatile boolean looksMode;

    private FilterTracker() {
    }

    public static FilterTracker getInstance() {
        return INSTANCE;
    }

    /**
     * A plain filter was chosen; looks mode ends.
     */
    public void recordFilterChange() {
        looksMode = false;
    }

    /**
     * A look was chosen; looks mode starts.
     */
    public void recordLooksChange() {
        looksMode = true;
    }

    public boolean isLooksMode() {
        return looksMode;
    }
}
