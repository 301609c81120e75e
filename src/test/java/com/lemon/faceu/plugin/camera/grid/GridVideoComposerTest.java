/*
 * Builds a GridVideoComposer for a 2x2 uniform grid at 0.75 over four clip paths that were never
 * written, then starts it. It pumps the main looper until the failure callback fires or 100 waits
 * of 50 ms pass. It then checks one failure, no success, an output path ending in .mp4, and the
 * output width and height fields.
 */
package com.lemon.faceu.plugin.camera.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import com.draletro.beauty.AppTestRunner;
import com.lemon.faceu.common.core.AppEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * J20: the recorded grid clips are handed to FFmpeg for one mp4 in the volatile cache, and the
 * outcome comes back once (here the clips are missing, so it fails).
 */
@RunWith(AppTestRunner.class)
public class GridVideoComposerTest {

    @Test
    public void gridComposeReportsOutcomeOnce() throws InterruptedException {
        AppEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
        VideoComposeConfig grid = new VideoComposeConfig(1, 2, 2, Collections.singletonList(
                new VideoClip(Arrays.asList(new PointF(0f, 0f), new PointF(.5f, .5f)), true)),
                0.75f, true, true);
        List<String> clips = Arrays.asList("/clips/1.mp4", "/clips/2.mp4", "/clips/3.mp4", "/clips/4.mp4");
        // One-element arrays let the anonymous callback change values held by the test method,
        // whose locals it can only capture when they are effectively final.
        final int[] failures = {0};
        final String[] output = {null};
        GridVideoComposer composer = new GridVideoComposer(grid, clips, new GridVideoComposer.ComposeCallback() {
            @Override
            public void onComposeFailed() {
                failures[0]++;
            }

            @Override
            public void onComposeSuccess(String filePath) {
                output[0] = filePath;
            }
        });

        composer.start();
        // Each pass idles the main looper so anything posted to it runs; the loop stops early once
        // the first failure is counted.
        for (int i = 0; i < 100 && failures[0] == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(1, failures[0]);
        assertEquals(null, output[0]);
        // The output path is set and ends in .mp4 even though the compose failed.
        assertTrue(new File(composer.outputPath).getName().endsWith(".mp4"));
        // 2x2 uniform cells of 225x300 make a 450x600 video
        assertEquals(450, composer.outputWidth);
        assertEquals(600, composer.outputHeight);
    }
}
