package com.lemon.faceu.openglfilter.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.graphics.Point;

import com.draletro.beauty.AppTestRunner;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.openglfilter.common.FilterCompat;
import com.lm.camerabase.common.FrameData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;

/**
 * The video size rule of the recorder behind J4: the content is fitted to the preview's aspect,
 * capped at 720x1280 and rounded down to even sides (to multiples of 16 on devices that need it).
 */
@RunWith(AppTestRunner.class)
public class MovieRecorderTest {

    @After
    public void tearDown() {
        FilterCompat.useMultipleOf16 = false;
    }

    @Test
    public void videoSizeFollowsPreviewAspectWithinLimits() throws IOException {
        AppEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
        // a 1080x2340 screen over a 720x1280 preview: the width follows the screen's aspect
        assertEquals(new Point(590, 1280), sizeFor(720, 1280, 1080, 2340));
        // a rotated 1920x1080 preview, content 1080x1920: capped to 720x1280
        assertEquals(new Point(720, 1280), sizeFor(1920, 1080, 1080, 1920));
        FilterCompat.useMultipleOf16 = true;
        assertEquals(new Point(576, 1280), sizeFor(720, 1280, 1080, 2340));
    }

    private Point sizeFor(int srcWidth, int srcHeight, int contentWidth, int contentHeight) throws IOException {
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "size.mp4");
        FrameData rotation = srcWidth > srcHeight ? FrameData.ROTATION_90 : FrameData.NORMAL;
        MovieRecorder recorder = new MovieRecorder(out, srcWidth, srcHeight, contentWidth, contentHeight,
                rotation, 30, new AudioFetcherBase(), true, 1, MovieRecorder.SIZE_STRATEGY_PREVIEW,
                EglUtils.EglSurface.VIDEO_MAIN_PAGE);
        recorder.startRecord();
        recorder.stopRecord();
        recorder.waitForWorkThread();
        return recorder.getSize();
    }

    @Test
    public void stopBeforeStartReleasesTheEncodersAndEndsTheWorker() throws Exception {
        AppEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cancelled.mp4");
        MovieRecorder recorder = new MovieRecorder(out, 720, 1280, 1080, 1920, FrameData.NORMAL, 30,
                new AudioFetcherBase(), true, 1, MovieRecorder.SIZE_STRATEGY_PREVIEW,
                EglUtils.EglSurface.VIDEO_MAIN_PAGE);
        // the worker has made the encoders and waits for the start
        for (int i = 0; i < 100 && recorder.audioEncoder == null; i++) {
            Thread.sleep(20);
        }

        recorder.stopRecord();
        Thread waiter = new Thread(recorder::waitForWorkThread);
        waiter.setDaemon(true);
        waiter.start();
        waiter.join(5000);

        assertFalse("worker still waiting", waiter.isAlive());
        assertNull(recorder.movieWriter);
        assertNull(recorder.videoEncoder);
        assertNull(recorder.audioEncoder);
    }
}
