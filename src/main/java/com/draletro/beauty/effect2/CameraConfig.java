package com.draletro.beauty.effect2;

/**
 * Camera settings a filter change is judged by: a level must be above the level threshold for
 * the change to be reported.
 */
public class CameraConfig {

    private final int levelThreshold;

    public CameraConfig(int levelThreshold) {
        this.levelThreshold = levelThreshold;
    }

    public int getLevelThreshold() {
        return levelThreshold;
    }
}
