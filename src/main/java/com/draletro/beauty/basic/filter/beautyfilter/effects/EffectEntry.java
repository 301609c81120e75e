/*
 * Read-only view of one effect item: its id, names, URLs, enabled flag and the item itself.
 */
package com.draletro.beauty.basic.filter.beautyfilter.effects;

public interface EffectEntry
{
    Boolean isEnabled();
    String getIconUrl();
    String getPreviewUrl();
    Long getEffectId();
    String getDisplayName();
    com.lemon.faceu.common.effect.EffectItem getEffectInfo();
    String getName();
}
