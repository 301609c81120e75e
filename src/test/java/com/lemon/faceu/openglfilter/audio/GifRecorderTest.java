package com.lemon.faceu.openglfilter.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.draletro.beauty.AppTestRunner;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lm.camerabase.common.FrameData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * J25: a GIF clip recorded at 5 fps: camera frames arrive faster than that, the recorder keeps
 * one per 200 ms (after the first two) and gives each kept frame 100 ms in the clip.
 */
@RunWith(AppTestRunner.class)
public class GifRecorderTest {

    private static final long MS = 1000000L;

    @Test
    public void keepsFramesAtGifRateWithFixedFrameDuration() throws Exception {
        AppEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        GifRecorder recorder = new GifRecorder(out, 1280, 720, FrameData.ROTATION_90);
        recorder.startRecord();

        // kept: 0 and 50 (the first two), 250, 450, 650; dropped: 100, 300, 449, 500
        long[] kept = {0, 50, 250, 450, 650};
        for (long t : new long[]{0, 50, 100, 250, 300, 449, 450, 500, 650}) {
            recorder.recordFrame(1, t * MS, false);
        }
        assertEquals(kept.length, recorder.frameCount);
        assertEquals(kept.length * 100 * MS, recorder.presentationTimeNs);
        assertEquals(650 * MS, recorder.lastFrameTimeNs);

        // the encoder thread set up the H.264 encoder and waits for stop
        stopOnceSetUp(recorder);
        assertNull(recorder.recordFrame(1, 900 * MS, false));
    }

    @Test
    public void stopBeforeStartReleasesTheEncoderAndMuxer() throws Exception {
        AppEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cancelled.mp4");
        GifRecorder recorder = new GifRecorder(out, 1280, 720, FrameData.ROTATION_90);
        // the encoder thread set up the H.264 encoder and waits for the start
        stopOnceSetUp(recorder);
    }

    /**
     * Waits for the encoder thread to set up its encoder, stops the recorder, and checks that the
     * thread released the muxer and the encoder.
     */
    private static void stopOnceSetUp(GifRecorder recorder) throws InterruptedException {
        for (int i = 0; i < 100 && recorder.encoder == null; i++) {
            Thread.sleep(20);
        }
        assertNotNull(recorder.encoder);
        recorder.stopRecord();
        for (int i = 0; i < 100 && recorder.muxer != null; i++) {
            Thread.sleep(20);
        }
        assertNull(recorder.muxer);
        assertNull(recorder.encoder);
    }
}
