package com.lemon.faceu.plugin.camera.grid;

import java.util.List;

/**
 * How recorded clips are composed into one video: the layout type (1 grid, 2 picture in picture,
 * 3 quad), the grid's columns and rows, the clips' places, the frame's width-to-height ratio, and
 * whether clips fill their cells.
 */
public class VideoComposeConfig {

    private final int layoutType;
    private final int columnCount;
    private final int rowCount;
    private final List<VideoClip> clips;
    private final float frameRatio;
    private final boolean fillMode;
    private final boolean enabled;

    public VideoComposeConfig(int layoutType, int columnCount, int rowCount, List<VideoClip> clips,
                              float frameRatio, boolean fillMode, boolean enabled) {
        this.layoutType = layoutType;
        this.columnCount = columnCount;
        this.rowCount = rowCount;
        this.clips = clips;
        this.frameRatio = frameRatio;
        this.fillMode = fillMode;
        this.enabled = enabled;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public int getRowCount() {
        return rowCount;
    }

    public List<VideoClip> getClips() {
        return clips;
    }

    public float getFrameRatio() {
        return frameRatio;
    }

    public boolean isFillMode() {
        return fillMode;
    }

    /**
     * Whether the clips are composed at all; a single-shot layout is not.
     */
    public boolean isEnabled() {
        return enabled;
    }
}
