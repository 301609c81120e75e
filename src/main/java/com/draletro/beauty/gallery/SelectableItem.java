package com.draletro.beauty.gallery;

import com.draletro.beauty.emoji.EmojiManager.EmojiGroup;

/**
 * A sticker group of the second-level sticker list: the group's preview picture and whether it is
 * the selected group.
 */
public class SelectableItem {

    private final EmojiGroup group;
    private boolean selected;

    public SelectableItem(EmojiGroup group) {
        this.group = group;
    }

    /**
     * The group's preview picture, relative to the sticker resource folder.
     */
    public String getPath() {
        return group.previewUrl;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
