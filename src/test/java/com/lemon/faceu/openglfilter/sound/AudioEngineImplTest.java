package com.lemon.faceu.openglfilter.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.openglfilter.audio.AudioDataSink;
import com.lemon.faceu.openglfilter.audio.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * J16: the effect engine's audio: each sound an effect names gets its own id and play state, and
 * a recording takes 20 ms PCM blocks (silence while nothing plays).
 */
@RunWith(RobolectricTestRunner.class)
public class AudioEngineImplTest {

    @Test
    public void effectSoundsPlayByIdAndRecordingGetsAudioBlocks() throws InterruptedException {
        AppEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
        AudioEngineImpl engine = AudioEngineImpl.getInstance();
        AudioManager manager = AudioManager.getInstance();

        final CountDownLatch blocks = new CountDownLatch(2);
        final AtomicInteger blockSize = new AtomicInteger();
        final AtomicInteger bytesPerMs = new AtomicInteger();
        AudioDataSink recorder = new AudioDataSink() {
            @Override
            public void writeData(byte[] data, int size, long presentationTimeUs, int bytesPerMS) {
                blockSize.set(size);
                bytesPerMs.set(bytesPerMS);
                blocks.countDown();
            }
        };
        manager.startRecording(recorder);
        assertTrue(blocks.await(5, TimeUnit.SECONDS));
        // 20 ms of 44.1 kHz 16-bit stereo
        assertEquals(3520, blockSize.get());
        assertEquals(176, bytesPerMs.get());
        manager.stopRecording(recorder);

        File effectDir = RuntimeEnvironment.getApplication().getCacheDir();
        int drum = engine.createAudioId(new File(effectDir, "drum.mp3").getPath());
        int bell = engine.createAudioId(new File(effectDir, "bell.mp3").getPath());
        assertEquals(drum + 1, bell);

        engine.setLoop(drum, true);
        engine.play(drum, 0f);
        assertTrue(manager.isPlaying(drum));
        assertFalse(manager.isPlaying(bell));

        engine.pause(drum);
        assertFalse(manager.isPlaying(drum));
        engine.resume(drum);
        assertTrue(manager.isPlaying(drum));
        engine.stop(drum);
        assertFalse(manager.isPlaying(drum));

        engine.destroyAudioId(drum);
        engine.destroyAudioId(bell);
    }
}
