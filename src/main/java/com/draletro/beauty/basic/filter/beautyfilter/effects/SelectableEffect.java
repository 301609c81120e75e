/*
 * Wraps an EffectItem with an optional child list and a selection flag. EffectDataFactory uses it
 * for top-level entries: plain items get null children, while the thin-face and category entries
 * get their grouped items. The flag starts false and changes only through setSelected.
 */
package com.draletro.beauty.basic.filter.beautyfilter.effects;

import java.util.List;

class SelectableEffect implements SelectableItem {
    private com.lemon.faceu.common.effect.EffectItem effectInfo;
    private List<com.lemon.faceu.common.effect.EffectItem> children;
    private boolean selected = false;

    SelectableEffect(com.lemon.faceu.common.effect.EffectItem effectItem, List<com.lemon.faceu.common.effect.EffectItem> children) {
        this.effectInfo = effectItem;
        this.children = children;
    }

    @Override
    public Long getEffectId() {
        return effectInfo.getEffectId();
    }

    @Override
    public String getDisplayName() {
        return effectInfo.getDisplayName();
    }

    @Override
    public Boolean isEnabled() {
        return effectInfo.enabled;
    }

    @Override
    public String getIconUrl() {
        // Reads the icon through getIcon(), whereas EffectInfoWrapper reads the iconUrl field.
        return effectInfo.getIcon();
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
    public List<com.lemon.faceu.common.effect.EffectItem> getChildren() {
        return children;
    }

    @Override
    public com.lemon.faceu.common.effect.EffectItem getEffectInfo() {
        return effectInfo;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int getItemCount() {
        // Null children count as zero items.
        return children == null ? 0 : children.size();
    }

    @Override
    public List<com.lemon.faceu.common.effect.EffectItem> getChildList() {
        // Returns the same list as getChildren.
        return children;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }
}
