package com.lemon.faceu.common.paster;

/**
 * A sticker ("paster") of the gallery editor's grid: its thumbnail and image paths (relative to
 * the resource folder), whether it is the selected one and whether its image is being loaded.
 */
public class PasterItem {

    private final String thumbPath;
    private final String path;
    private boolean selected;
    private boolean loading;

    public PasterItem(String thumbPath, String path) {
        this.thumbPath = thumbPath;
        this.path = path;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public String getPath() {
        return path;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isLoading() {
        return loading;
    }
}
