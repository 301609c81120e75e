package com.draletro.beauty.albumimport.callback;

/**
 * What a horizontal swipe over the picture does on the current tab: pick the next or the
 * previous entry.
 */
public interface EffectCallbackListener {

    void next();

    void previous();
}
