package com.lemon.faceu.openglfilter.common;

/**
 * Build switches of the filter and recording engine.
 */
public class FilterConstants {

    /**
     * Log every step of the recording pipeline.
     */
    public static final boolean RECORD_VERBOSE = false;
}
