/*
 * Operations through which the engine controller forwards percentages, effect items, removal by
 * type, enable flags and an exposure path.
 */
package com.lemon.faceu.plugin.camera.middleware;

import com.lemon.faceu.common.effect.EffectItem;

public interface EffectEngineCallback {
    void setPercentage(String key, float percentage);
    void applyEffectInfo(EffectItem info);
    void unapplyEffectType(int type);
    void setEffectEnabled(String path, boolean enable);
    void applyExposureFile(String path);
}
