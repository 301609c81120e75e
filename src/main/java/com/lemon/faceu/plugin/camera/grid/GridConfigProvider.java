/*
 * Builds a new GridConfig on each call: the single-shot layouts get one clip covering the whole
 * frame with composing turned off, and the fast grid gets four quarter-frame clips composed into
 * one 3:4 video.
 */
package com.lemon.faceu.plugin.camera.grid;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The camera's shooting layouts by id: the single shots 0 (9:16), 1 (3:4), 2 (1:1) and 3 (round,
 * shot square), and the fast grid -1, four shots composed two by two. An unknown id gives the
 * default layout, 1.
 */
public class GridConfigProvider {

    public static final int DEFAULT_ID = 1;
    public static final int FAST_GRID_ID = -1;

    public static GridConfig getConfig(int id) {
        switch (id) {
            case 0:
                return single(0, 0, 9f / 16f);
            case 1:
                return single(1, 1, 3f / 4f);
            case 2:
                return single(2, 2, 1f);
            case 3:
                // The round layout shares the square preview ratio 2 and a 1:1 frame.
                return single(3, 2, 1f);
            case FAST_GRID_ID:
                return fastGrid();
            default:
                // DEFAULT_ID is handled by case 1, so this recursion ends after one call.
                return getConfig(DEFAULT_ID);
        }
    }

    private static GridConfig single(int id, int ratio, float frameRatio) {
        List<VideoClip> clips = new ArrayList<>();
        clips.add(cell(0f, 0f, 1f, 1f));
        // The last argument false leaves composing off, so GridManager hands the one shot on
        // unchanged.
        return new GridConfig(id, ratio, new VideoComposeConfig(1, 1, 1, clips, frameRatio, true, false));
    }

    private static GridConfig fastGrid() {
        List<VideoClip> clips = new ArrayList<>();
        for (int row = 0; row < 2; row++) {
            for (int column = 0; column < 2; column++) {
                // Row-major order: clip index is row * 2 + column, so clip 2 spans (0, 0.5) to
                // (0.5, 1).
                clips.add(cell(column * 0.5f, row * 0.5f, column * 0.5f + 0.5f, row * 0.5f + 0.5f));
            }
        }
        return new GridConfig(FAST_GRID_ID, 1, new VideoComposeConfig(1, 2, 2, clips, 3f / 4f, true, true));
    }

    private static VideoClip cell(float left, float top, float right, float bottom) {
        return new VideoClip(Arrays.asList(new PointF(left, top), new PointF(right, bottom)), true);
    }
}
