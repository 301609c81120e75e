/*
 * Holds one PostureSettings created at class load, so every caller reads and writes the same
 * version.
 */
package com.draletro.beauty.posture;

/**
 * Hands out the one PostureSettings.
 */
public class PostureSettingsProvider {

    private static final PostureSettings SETTINGS = new PostureSettings();

    private PostureSettingsProvider() {
    }

    public static PostureSettings getSettings() {
        return SETTINGS;
    }
}
