/*
 * Starts recording on the AudioManager singleton with an AudioDataSink, then checks the size and
 * rate of the blocks it receives. It also drives the AudioEngineImpl singleton through sound ids,
 * checking that ids are handed out one after another and that play, pause, resume and stop show in
 * isPlaying per id. A third check is that a generated WAV's non-zero samples reach the sink, and a
 * fourth that blocks keep arriving after the only sound is destroyed mid-recording. Each test
 * initialises AppEnvironment first and stops the recording it started.
 */
package com.lemon.faceu.openglfilter.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draletro.beauty.AppTestRunner;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.ffmpeg.Clips;
import com.lemon.faceu.openglfilter.audio.AudioDataSink;
import com.lemon.faceu.openglfilter.audio.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * J16: the effect engine's audio: each sound an effect names gets its own id and play state, and
 * a recording takes 20 ms PCM blocks (silence while nothing plays, the sound while one does).
 */
@RunWith(AppTestRunner.class)
public class AudioEngineImplTest {

    @Test
    public void effectSoundsPlayByIdAndRecordingGetsAudioBlocks() throws InterruptedException {
        AppEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
        AudioEngineImpl engine = AudioEngineImpl.getInstance();
        AudioManager manager = AudioManager.getInstance();

        // The latch needs two writes, so recording has to keep delivering blocks rather than send
        // a single one.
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
        // Bytes per millisecond: 44100 samples × 2 channels × 2 bytes = 176400 a second, 176.4 a
        // millisecond, taken as the whole 176; 20 × 176 gives the 3520-byte block checked above.
        assertEquals(176, bytesPerMs.get());
        manager.stopRecording(recorder);

        File effectDir = RuntimeEnvironment.getApplication().getCacheDir();
        // Nothing is written at these paths before the ids are asked for; the check below only
        // needs the second id to be the first plus one.
        int drum = engine.createAudioId(new File(effectDir, "drum.mp3").getPath());
        int bell = engine.createAudioId(new File(effectDir, "bell.mp3").getPath());
        assertEquals(drum + 1, bell);

        // Only drum is started, so bell staying not playing shows that play state is kept per id.
        engine.setLoop(drum, true);
        engine.play(drum, 0f);
        assertTrue(manager.isPlaying(drum));
        assertFalse(manager.isPlaying(bell));

        // Pause, resume and stop each flip isPlaying for drum in turn.
        engine.pause(drum);
        assertFalse(manager.isPlaying(drum));
        engine.resume(drum);
        assertTrue(manager.isPlaying(drum));
        engine.stop(drum);
        assertFalse(manager.isPlaying(drum));

        engine.destroyAudioId(drum);
        engine.destroyAudioId(bell);
    }

    @Test
    public void anEffectsWavSoundReachesTheMix() throws Exception {
        AppEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
        File sound = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bell.wav");
        // ffmpeg writes one second of an 880 Hz sine from its lavfi source to bell.wav,
        // overwriting any earlier file because of -y.
        Clips.run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "sine=frequency=880:duration=1", sound.getPath());
        AudioEngineImpl engine = AudioEngineImpl.getInstance();
        int bell = engine.createAudioId(sound.getPath());

        final CountDownLatch heard = new CountDownLatch(1);
        // Any non-zero byte counts as the sound being heard; extra countDowns after the first
        // leave the latch at zero.
        AudioDataSink recorder = (data, size, presentationTimeUs, bytesPerMS) -> {
            for (int i = 0; i < size; i++) {
                if (data[i] != 0) {
                    heard.countDown();
                }
            }
        };
        AudioManager.getInstance().startRecording(recorder);
        engine.play(bell, 0f);
        // The finally stops recording and frees the id even when the wait times out.
        try {
            assertTrue(heard.await(5, TimeUnit.SECONDS));
        } finally {
            AudioManager.getInstance().stopRecording(recorder);
            engine.destroyAudioId(bell);
        }
    }

    @Test
    public void destroyingTheOnlySoundWhileRecordingKeepsTheRecordingFed() throws Exception {
        AppEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
        AudioEngineImpl engine = AudioEngineImpl.getInstance();
        int drum = engine.createAudioId(new File(RuntimeEnvironment.getApplication().getCacheDir(), "drum.mp3").getPath());
        // The latch sits in an AtomicReference so the lambda, which can only capture effectively
        // final locals, counts down whichever latch is current.
        final AtomicReference<CountDownLatch> blocks = new AtomicReference<>(new CountDownLatch(1));
        AudioDataSink recorder = (data, size, presentationTimeUs, bytesPerMS) -> blocks.get().countDown();
        AudioManager.getInstance().startRecording(recorder);
        try {
            assertTrue(blocks.get().await(5, TimeUnit.SECONDS));

            // the effect with the sound is taken off while the video is still recording
            engine.destroyAudioId(drum);
            // A fresh latch of three is swapped in only after the destroy, so it counts just the
            // blocks that arrive once the sound is gone.
            blocks.set(new CountDownLatch(3));
            assertTrue("recording no longer fed", blocks.get().await(5, TimeUnit.SECONDS));
        } finally {
            AudioManager.getInstance().stopRecording(recorder);
        }
    }
}
