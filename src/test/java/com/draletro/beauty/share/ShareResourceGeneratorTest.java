/*
 * Drives ShareResourceGenerator through its Builder while Robolectric's shadow
 * MediaMetadataRetriever supplies the duration and frame registered for each path before a run.
 * Each run reports once through a Result callback, and the latch in Result lets the test thread
 * wait up to ten seconds for onSucceeded or onFailed. The tests cover frame extraction with and
 * without a duration, a run cancelled before upload, failure for an unreadable video or when no
 * frame was asked for, and a builder with no video. The upload test points the static
 * UploadManager.uploadHost at a MockWebServer and restores it afterwards.
 */
package com.draletro.beauty.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.draletro.beauty.AppTestRunner;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.upload.core.UploadManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import server.BackendServer;

@RunWith(AppTestRunner.class)
public class ShareResourceGeneratorTest {

    /**
     * This path is the key under which the shadow retriever's duration and frame are registered in
     * the first test.
     */
    private static final String VIDEO = "/sdcard/DCIM/ULike/clip.mp4";

    /**
     * Gives the upload test a real file and deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Records what the generator hands back. */
    static class Result implements ShareResourceGenerator.ResultCallback {
        /**
         * The count of one is released by whichever callback comes first, so await returns after
         * either a success or a failure.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Filled from onSucceeded; the cover URL and extra info it also receives are not kept.
         */
        Bitmap bitmap;
        String videoUrl;
        int width;
        int height;
        /**
         * Set only by onFailed, so it stays false after a success.
         */
        boolean failed;

        @Override
        public void onSucceeded(Bitmap bitmap, String videoUrl, String coverUrl, int thumbWidth,
                                int thumbHeight, String extraInfo) {
            // The fields are written before countDown, so once await returns on the test thread
            // they are visible there through the latch.
            this.bitmap = bitmap;
            this.videoUrl = videoUrl;
            this.width = thumbWidth;
            this.height = thumbHeight;
            done.countDown();
        }

        @Override
        public void onFailed() {
            failed = true;
            done.countDown();
        }

        Result await() throws InterruptedException {
            // await gives false after 10 s with no callback, so a run that never answers fails
            // with "no result" instead of hanging the test.
            assertTrue("no result", done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }

    @Before
    public void setUp() {
        // Each test starts with AppEnvironment bound to the Robolectric application.
        AppEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theVideoFrameBecomesTheShareThumb() throws Exception {
        DataSource video = DataSource.toDataSource(VIDEO);
        // The duration is stored as a string in milliseconds, here 8 s.
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
        // Frame times are in microseconds, so 100000 is 0.1 s into the clip; the shadow returns
        // this 720x1280 frame only when asked for that exact time.
        ShadowMediaMetadataRetriever.addFrame(video, 100000, Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));

        Result result = new Result();
        // Frame extraction is on with a 200x200 thumb, and upload is left off.
        new ShareResourceGenerator.Builder()
                .setVideoPath(VIDEO)
                .setVideoFrame(true, 200, 200)
                .build()
                .start(result);

        result.await();
        // The 9:16 frame comes back at exactly 200x200, not scaled by its aspect ratio.
        assertEquals(200, result.bitmap.getWidth());
        assertEquals(200, result.bitmap.getHeight());
        // the callback tells the size of the frame itself; nothing was uploaded
        assertEquals(720, result.width);
        assertEquals(1280, result.height);
        // No upload was enabled, so no video URL is reported.
        assertNull(result.videoUrl);
    }

    @Test
    public void aVideoWithoutADurationStillGivesItsFrame() throws Exception {
        DataSource video = DataSource.toDataSource("/sdcard/DCIM/ULike/noduration.mp4");
        // No duration is registered here, yet the frame is still found at the same 0.1 s time, so
        // the time asked for does not depend on the duration.
        ShadowMediaMetadataRetriever.addFrame(video, 100000, Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));

        Result result = new Result();
        new ShareResourceGenerator.Builder()
                .setVideoPath("/sdcard/DCIM/ULike/noduration.mp4")
                .setVideoFrame(true, 200, 200)
                .build()
                .start(result);

        result.await();
        assertEquals(200, result.bitmap.getWidth());
        assertEquals(720, result.width);
    }

    @Test
    public void aRunCalledOffUploadsNothing() throws Exception {
        // A real empty file is used because this run has upload enabled; its path also keys the
        // shadow data.
        String clip = folder.newFile("clip.mp4").getPath();
        DataSource video = DataSource.toDataSource(clip);
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
        ShadowMediaMetadataRetriever.addFrame(video, 100000, Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
        MockWebServer uploads = new MockWebServer();
        // uploadHost is static and shared by every test, so it is saved here and put back in
        // finally.
        String defaultHost = UploadManager.uploadHost;
        UploadManager.uploadHost = uploads.url("/").toString();
        // Started before the run and stopped in finally together with the mock upload server.
        BackendServer backend = BackendServer.start();
        try {
            ShareResourceGenerator run = new ShareResourceGenerator.Builder().setVideoPath(clip)
                    .setVideoFrame(true, 200, 200).setUploadEnabled(true).build();
            // The Result is never awaited; only the request count matters here.
            run.start(new Result());
            // called off while its frame is taken: it asks for no upload place and sends no clip
            run.cancel();
            // For two seconds the main looper is drained every 20 ms, with the sleep as the loop's
            // update step, so any work the run posts back has the chance to send a request before
            // the count is read.
            for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Counting requests at the server catches any request made to the upload host.
            assertEquals(0, uploads.getRequestCount());
        } finally {
            backend.stop();
            uploads.shutdown();
            UploadManager.uploadHost = defaultHost;
        }
    }

    @Test
    public void anUnreadableVideoOrNoFrameEndsInFailure() throws Exception {
        // A registered exception makes the shadow throw when this path is set as the data source.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("/sdcard/broken.mp4"),
                new IllegalArgumentException("unreadable"));
        Result unreadable = new Result();
        new ShareResourceGenerator.Builder().setVideoPath("/sdcard/broken.mp4")
                .setVideoFrame(true, 200, 200).build().start(unreadable);
        // await returns the Result itself, so the flag can be checked in one line.
        assertTrue(unreadable.await().failed);

        // without extraction there is no frame for the cover step
        Result noFrame = new Result();
        new ShareResourceGenerator.Builder().setVideoPath(VIDEO).build().start(noFrame);
        assertTrue(noFrame.await().failed);
    }

    /**
     * Passes for any RuntimeException or subclass thrown by build or start when no video path was
     * set.
     */
    @Test(expected = RuntimeException.class)
    public void aRunNeedsAVideo() {
        new ShareResourceGenerator.Builder().build().start(new Result());
    }
}
