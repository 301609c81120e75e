package com.draletro.beauty.albumimport.callback;

import com.lemon.faceu.common.effect.EffectItem;

/**
 * Takes an effect that a list controller chose on its own (e.g. the saved beauty choice) and
 * applies it to the picture being edited.
 */
public interface EffectCallback {

    void onApplyEffect(EffectItem item);
}
