/*
 * Checks GridSizeCalculator.calculate, which takes a VideoComposeConfig, a clip index and a
 * boolean flag and returns the pixel size of that clip. The clip helper builds a VideoClip from
 * the points (left, 0) and (right, 1) with a uniform flag, so each clip spans the full height and
 * a chosen width.
 */
package com.lemon.faceu.plugin.camera.grid;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import android.graphics.PointF;

import com.draletro.beauty.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import java.util.Collections;

/**
 * J20: the pixel size each clip of a composed grid video is scaled to.
 */
@RunWith(AppTestRunner.class)
public class GridSizeCalculatorTest {

    private static VideoClip clip(boolean uniform, float left, float right) {
        return new VideoClip(Arrays.asList(new PointF(left, 0f), new PointF(right, 1f)), uniform);
    }

    @Test
    public void gridCellsSplitTheLongSide() {
        // Ratio 0.75 with the flag false gives 225x300, which two by two makes a 450x600 frame;
        // with the flag true, 360x480 makes 720x960.
        VideoComposeConfig portrait = new VideoComposeConfig(1, 2, 2,
                Collections.singletonList(clip(true, 0f, .5f)), 0.75f, true, true);
        assertEquals(new Point(225, 300), GridSizeCalculator.calculate(portrait, 0, false));
        assertEquals(new Point(360, 480), GridSizeCalculator.calculate(portrait, 0, true));

        VideoComposeConfig landscape = new VideoComposeConfig(1, 3, 1,
                Collections.singletonList(clip(true, 0f, .33f)), 4f / 3f, true, true);
        // Three cells across at 4/3: three 200-wide columns make a 600x450 frame, and each cell
        // keeps the full 450 height.
        assertEquals(new Point(200, 450), GridSizeCalculator.calculate(landscape, 0, false));

        // a clip of another shape keeps a whole 3:4 frame
        VideoComposeConfig mixed = new VideoComposeConfig(1, 2, 2,
                Collections.singletonList(clip(false, 0f, 1f)), 0.75f, true, true);
        assertEquals(new Point(450, 600), GridSizeCalculator.calculate(mixed, 0, false));
    }

    @Test
    public void pictureInPictureAndQuadLayouts() {
        VideoComposeConfig overlay = new VideoComposeConfig(2, 1, 1,
                Arrays.asList(clip(true, 0f, 1f), clip(true, .5f, .75f)), 1f, false, true);
        // At ratio 1 the full-span clip gets 600x600; the second clip spans .5 to .75, a quarter
        // of 600, so it gets 150 wide and 150 high.
        assertEquals(new Point(600, 600), GridSizeCalculator.calculate(overlay, 0, false));
        assertEquals(new Point(150, 150), GridSizeCalculator.calculate(overlay, 1, false));

        VideoComposeConfig quad = new VideoComposeConfig(3, 2, 2,
                Collections.singletonList(clip(true, 0f, .5f)), 1f, false, true);
        // A square config with the flag true gives 960x960 for the first clip.
        assertEquals(new Point(960, 960), GridSizeCalculator.calculate(quad, 0, true));
    }
}
