package com.lemon.faceu.plugin.camera.grid;

/**
 * One shooting layout of the camera: its id (0 full screen, 1 3:4, 2 square, 3 round, -1 the
 * fast grid), the preview ratio it shoots in (0 full screen, 1 3:4, 2 square), and how its clips
 * are composed into one video.
 */
public class GridConfig {

    private final int id;
    private final int ratio;
    private final VideoComposeConfig composeConfig;

    public GridConfig(int id, int ratio, VideoComposeConfig composeConfig) {
        this.id = id;
        this.ratio = ratio;
        this.composeConfig = composeConfig;
    }

    public int getId() {
        return id;
    }

    public int getRatio() {
        return ratio;
    }

    public VideoComposeConfig getComposeConfig() {
        return composeConfig;
    }

    /**
     * How many shots the layout takes before it is done.
     */
    public int getClipCount() {
        return composeConfig.getClips().size();
    }
}
