/*
 * Receives the effect status list read back from the native engine after each apply or unapply.
 */
package com.lemon.faceu.plugin.camera.middleware;

import java.util.List;

public interface EffectStatusListener {
    void onEffectStatusChanged(List<EffectStatus> list);
}
