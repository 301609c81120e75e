package com.lm.fucamera.filter;

/**
 * Hears when the display stage has applied a new FilterConfig.
 */
public interface ParamsListener {
    void onParamsChanged();
}
