/*
 * Adapts an EffectItem to EffectEntry by reading its fields on each call. It holds a reference to
 * the item, not a copy.
 */
package com.draletro.beauty.basic.filter.beautyfilter.effects;

import android.text.TextUtils;

class EffectInfoWrapper implements EffectEntry {
    private com.lemon.faceu.common.effect.EffectItem effectInfo;

    EffectInfoWrapper(com.lemon.faceu.common.effect.EffectItem effectInfo) {
        this.effectInfo = effectInfo;
    }

    @Override
    public Long getEffectId() {
        return effectInfo.effectId;
    }

    @Override
    public String getDisplayName() {
        // Falls back to the raw name when displayName is null or empty, and otherwise returns the
        // getter's value.
        return TextUtils.isEmpty(effectInfo.displayName) ? effectInfo.name : effectInfo.getDisplayName();
    }

    @Override
    public Boolean isEnabled() {
        return effectInfo.enabled;
    }

    @Override
    public String getIconUrl() {
        return effectInfo.iconUrl;
    }

    @Override
    public String getPreviewUrl() {
        return effectInfo.previewUrl;
    }

    @Override
    public String getName() {
        return effectInfo.getName();
    }

    @Override
    public com.lemon.faceu.common.effect.EffectItem getEffectInfo() {
        return effectInfo;
    }
}
