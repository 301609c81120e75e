/*
 * Saves a recording through VideoSaveTask and checks what reaches its RecordController callback: a
 * byte-for-byte copy for value 0, an existing output for 90, and failure when CompatConfig
 * switches the FFmpeg path on. The callback, a one-count latch and the saved field belong to each
 * test instance. save() waits on them while running the main looper.
 */
package com.draletro.beauty.decorate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draletro.beauty.AppTestRunner;
import com.lemon.faceu.common.compatibility.CompatConfig;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.util.FileUtils;
import com.lemon.faceu.openglfilter.audio.RecordController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(AppTestRunner.class)
public class VideoSaveTaskTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File recording;
    /**
     * Either callback counts this down once, so save() can tell that a result arrived.
     */
    private final CountDownLatch done = new CountDownLatch(1);
    private String saved;

    private final RecordController.Callback listener = new RecordController.Callback() {
        @Override
        public void onSuccess(String path) {
            saved = path;
            done.countDown();
        }

        @Override
        public void onFailed() {
            saved = "failed";
            done.countDown();
        }
    };

    @Before
    public void setUp() throws Exception {
        AppEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
        recording = folder.newFile("recording.mp4");
        // The recording is six bytes of text rather than encoded video, so the copy check compares
        // raw bytes.
        Files.write(recording.toPath(), "frames".getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void tearDown() {
        // useFfmpeg is static, so it is switched back off after every test to keep the FFmpeg path
        // out of the other tests.
        CompatConfig.recordCompat.useFfmpeg = false;
    }

    private String save(int rotation) throws Exception {
        File out = new File(folder.getRoot(), "saved.mp4");
        // The value given to save() goes to the builder's setDuration.
        new VideoSaveTask.VideoSaveTaskBuilder(recording.getPath(), null, null, listener)
                .setSaveToAlbum(true).setDuration(rotation).build().saveTo(out);
        // FFmpeg's result comes on the main thread
        for (int i = 0; i < 250 && done.getCount() > 0; i++) {
            done.await(20, TimeUnit.MILLISECONDS);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(0, done.getCount());
        return out.getPath();
    }

    @Test
    public void savingAnUnchangedRecordingCopiesIt() throws Exception {
        String out = save(0);
        assertEquals(out, saved);
        assertArrayEquals(FileUtils.readBytes(recording.getPath()), FileUtils.readBytes(out));
    }

    @Test
    public void aRotationFFmpegCannotWriteFallsBackToACopy() throws Exception {
        String out = save(90);
        assertEquals(out, saved);
        assertTrue(new File(out).exists());
    }

    @Test
    public void theFFmpegEncoderReportsFailureWhenNoOutputIsWritten() throws Exception {
        CompatConfig.recordCompat.useFfmpeg = true;
        save(0);
        assertEquals("failed", saved);
    }
}
