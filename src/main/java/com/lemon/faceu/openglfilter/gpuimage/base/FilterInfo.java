package com.lemon.faceu.openglfilter.gpuimage.base;

/**
 * A filter as the effect store knows it: the id of the effect it was made from.
 */
public class FilterInfo {

    private final long id;

    public FilterInfo(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
