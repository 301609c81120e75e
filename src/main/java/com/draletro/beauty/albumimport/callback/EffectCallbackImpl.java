package com.draletro.beauty.albumimport.callback;

/**
 * Swipe handling of the beauty and makeup tabs: their lists hold groups, not a row of filters,
 * so a swipe picks nothing there.
 */
public class EffectCallbackImpl implements EffectCallbackListener {

    @Override
    public void next() {
    }

    @Override
    public void previous() {
    }
}
