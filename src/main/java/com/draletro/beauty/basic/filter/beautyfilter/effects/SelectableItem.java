/*
 * Contract for an effect entry that can hold child items and be marked selected. It adds children,
 * selection and item fields on top of EffectBase over EffectItem.
 */
package com.draletro.beauty.basic.filter.beautyfilter.effects;

import com.lemon.faceu.common.effect.EffectBase;

import java.util.List;

public interface SelectableItem extends EffectBase<com.lemon.faceu.common.effect.EffectItem>
{
    Boolean isEnabled();
    String getIconUrl();
    String getPreviewUrl();
    List<com.lemon.faceu.common.effect.EffectItem> getChildren();
    Long getEffectId();
    String getDisplayName();
    com.lemon.faceu.common.effect.EffectItem getEffectInfo();
    String getName();
    void setSelected(boolean selected);
}
