/*
 * Mixes 16-bit stereo PCM from several decoded audio files into fixed 20 ms frames, plays each
 * mixed frame through an AudioTrack and hands it to an attached AudioDataSink. Each file id gets
 * an AudioFileExtractor, a PlaybackPipe and an AudioBuffer. The decode task pushes data into the
 * pipe, which copies it into its id's buffer while holding mixSemaphore. Once every playing id's
 * buffer is full, mixAndWriteData sums and clamps the samples, writes the frame, resets all write
 * positions and wakes pipes waiting for room. Pipes block on stateLock while their id is not
 * playing or output is muted. When a sink is attached and nothing plays, a background loop sends
 * silent frames instead; optional voice-change output joins the mix as one more pipe.
 */
package com.lemon.faceu.openglfilter.audio;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.lemon.faceu.openglfilter.common.FilterConstants;
import com.lemon.faceu.sdk.exception.AudioException;
import com.lm.camerabase.app.AppContextHolder;
import com.lemon.faceu.sdk.task.TaskExecutor;
import com.lemon.faceu.sdk.task.pool.ThreadPriority;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.openglfilter.common.FilterCompat;

import java.io.IOException;
import java.util.concurrent.Semaphore;

public class AudioFileFetcher extends AudioFetcherBase {
    /** 单个缓冲向量长度(ms) */
    private static final int BUFFER_SIZE = 20;
    private static final String TAG = "AudioFileFetcher";

    /**
     * Created once on the first successful addAudioFile; writes and release both run under
     * trackLock so the track is never written while it is being released.
     */
    private AudioTrack audioTrack;
    private final int sampleRate;
    private final int channelCount;
    private int bytesPerMs;

    private AudioDataSink dataListener;
    /**
     * setMuted does not notify stateLock, so a pipe already waiting resumes only at the next
     * notifyAll from a play, resume, stop or voice-change call.
     */
    private volatile boolean muted;
    /**
     * Pipes whose buffer is full wait here until a mix resets write positions, or until stop,
     * stopVoiceChange or release wakes them.
     */
    private final Object bufferWaitLock = new Object();
    /**
     * Guards playingFlags and activePlayers; pipes wait on it while their id is paused, unplayed
     * or muted.
     */
    private final Object stateLock = new Object();
    private final Object trackLock = new Object();
    /**
     * Taken when removeListener clears dataListener and when the silence feed reads it.
     */
    private final Object listenerLock = new Object();
    private AudioFetcher voiceChanger;
    /**
     * Key under which the voice-change pipe shares buffers, writerPipes and playingFlags with file
     * ids; a file id with the same value would collide with it.
     */
    private static final int VOICE_CHANGE_ID = 19940413;

    /**
     * 混音缓冲池
     */
    private final Semaphore mixSemaphore = new Semaphore(1);

    /**
     * Ends the copy loop in writeData so decode threads do not block forever after release.
     */
    private volatile boolean released = false;

    private SparseArray<AudioFileExtractor.AudioDecodeTask> activePlayers = new SparseArray<>();
    private SparseArray<AudioFileExtractor> extractors = new SparseArray<>();
    private SparseArray<PlaybackPipe> writerPipes = new SparseArray<>();
    /**
     * Per-id staging buffers of bufferBytes each; added under mixSemaphore because pipe threads
     * read the map while holding the permit.
     */
    private SparseArray<AudioBuffer> buffers = new SparseArray<>();
    /**
     * A missing key reads as false, so deleted and paused ids are treated the same by the mix.
     */
    private SparseBooleanArray playingFlags = new SparseBooleanArray();
    private SparseBooleanArray loopFlags = new SparseBooleanArray();

    /**
     * Set after the first successful addAudioFile so that later files reuse the same AudioTrack.
     */
    private boolean mIsCreated = false;

    /** 混音buffer */
    private int bufferBytes;
    /**
     * Holds the last mixed frame, which is passed both to the AudioTrack and to the sink.
     */
    private byte[] mixBuffer;

    AudioFileFetcher() {
        sampleRate = 44100;
        channelCount = 2;
        // 44100 / 1000 truncates to 44, so bytesPerMs is 44 * 2 channels * 2 bytes = 176.
        bytesPerMs = sampleRate / 1000 * channelCount * 2;
        // 176 * 20 = 3520 bytes per frame, which is 880 stereo sample pairs.
        bufferBytes = bytesPerMs * BUFFER_SIZE;
        mixBuffer = new byte[bufferBytes];

    }

    /**
     * writePos counts filled bytes; it equals buffer.length when the buffer is waiting to be mixed
     * or its stream has finished.
     */
    static class AudioBuffer {
        public byte[] buffer = null;
        int writePos = 0;
    }


    /**
     * Per-id receiver used both for extractor output and for voice-change output; writeData feeds
     * the mix and onFinished closes out the last frame.
     */
    class PlaybackPipe implements AudioFileExtractor.ExtractCallback, AudioDataSink {

        int audioId;
        /**
         * Set by stopAudio, stopVoiceChange and release; playAudio clears it before starting a new
         * decode task on the same pipe.
         */
        volatile boolean stopRequested;

        PlaybackPipe(int id) {
            this.audioId = id;
        }

        void requestStop() {
            stopRequested = true;
        }


        void clearStop() {
            stopRequested = false;
        }


        /**
         * Blocks the caller until its id may play, then copies the n bytes in chunks, each limited
         * by the buffer's free space. After every chunk it tries a mix, so the last pipe to fill
         * its buffer is the one that writes the frame.
         */
        @Override
        public void writeData(byte[] buffer, int n, long timeUs, int bytePerMS) {
            if (FilterConstants.RECORD_VERBOSE) {
                Logger.d(TAG, "writeData, size: %d, presentationTimeUs: %d, bytePreMS: %d", n, timeUs, bytePerMS);
            }
            synchronized (stateLock) {
                // Waits until the id is playing or a stop is requested; while muted the pipe stays
                // here unless a stop is requested.
                while (!stopRequested && (!playingFlags.get(audioId) || muted)) {
                    try {
                        Logger.i(TAG, "wait index " + audioId + " is playing " + playingFlags.get(audioId));
                        stateLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Checked after the wait so that a pipe woken by a stop drops its data instead of
            // copying it.
            if (stopRequested) {
                Logger.i(TAG,"request stop to return " + audioId);
                return;
            }

            int copied = 0;
            // Voice-change data is copied in full using the array length, whatever n was passed.
            if (audioId == VOICE_CHANGE_ID) {
                // voice change
                n = buffer.length;
            }
            while (copied < n && !released) {

                try {
                    mixSemaphore.acquire();
                    if (FilterConstants.RECORD_VERBOSE) {
                        Logger.d(TAG, "acquire semaphore");
                    }
                } catch (InterruptedException e) {
                    Logger.e(TAG, "acquire operator interrupted", e);
                }

                AudioBuffer dstBuffer = buffers.get(audioId);
                // A full buffer means the frame is still waiting on other playing ids, so this
                // pipe gives up the permit and sleeps until a mix drains it.
                if (dstBuffer.writePos >= dstBuffer.buffer.length) {
                    // wait
                    if (FilterConstants.RECORD_VERBOSE) {
                        Logger.d(TAG, "try enter wait state");
                    }
                    synchronized (bufferWaitLock) {
                        try {
                            if (FilterConstants.RECORD_VERBOSE) {
                                Logger.i(TAG, "enter wait state");
                            }
                            // The permit is released while bufferWaitLock is held, and the mixer
                            // must take that lock to notify, so the wakeup cannot happen before
                            // this thread is waiting.
                            mixSemaphore.release();
                            bufferWaitLock.wait();
                        } catch (InterruptedException e) {
                            Logger.e(TAG, "interrupt exception on wait");
                        }
                    }

                    try {
                        mixSemaphore.acquire();
                    } catch (InterruptedException e) {
                        Logger.e(TAG, "acquire operator interrupted", e);
                    }

                }

                // Can be 0 when the thread was woken by a stop rather than a mix; the loop then
                // checks released and tries again.
                int copySize = Math.min(n - copied, dstBuffer.buffer.length - dstBuffer.writePos);
                if (FilterConstants.RECORD_VERBOSE) {
                    Logger.i(TAG, "copy data, size: " + copySize);
                }
                if (copySize > 0) {
                    System.arraycopy(buffer, copied, dstBuffer.buffer, dstBuffer.writePos, copySize);
                    copied += copySize;
                    dstBuffer.writePos += copySize;
                }

                // 如果 dstBuffer.writePos 和 其他进程的下标相同，则 重新混音
                mixAndWriteData();
                mixSemaphore.release();
                if (FilterConstants.RECORD_VERBOSE) {
                    Logger.d(TAG, "release semaphore");
                }
            }
        }

        /**
         * When the stream ends on its own, the playing flag is dropped so later mixes stop waiting
         * for this id. The unfilled tail is zeroed and the buffer marked full, then a mix runs
         * under the permit so frames held back for this id can be written.
         */
        @Override
        public void onFinished(boolean reqStop) {
            if (FilterConstants.RECORD_VERBOSE) {
                Logger.i(TAG, "audio stoped, index: " + audioId);
            }
            synchronized (stateLock) {
                if (!reqStop) {
                    playingFlags.delete(audioId);
                }
            }

            try {
                mixSemaphore.acquire();
            } catch (InterruptedException e) {
                Logger.e(TAG, "acquire operator interrupted", e);
            }

            AudioBuffer dstBuffer = buffers.get(audioId);
            int wPos  = dstBuffer.writePos;

            while (wPos < dstBuffer.buffer.length) {
                dstBuffer.buffer[wPos++] = 0;
            }

            dstBuffer.writePos = dstBuffer.buffer.length;

            Logger.i(TAG, "play back stop to write " + audioId + " request stop " + reqStop);
            mixAndWriteData();
            mixSemaphore.release();
        }

    }

    /**
     * Caller must hold mixSemaphore. Returns early while any playing id's buffer is only partly
     * filled; ids that are not playing are neither waited for nor added into the sum.
     */
    private void mixAndWriteData() {
        for (int i = 0; i < buffers.size(); ++i) {
            if (buffers.valueAt(i).writePos < buffers.valueAt(i).buffer.length && playingFlags.get(buffers.keyAt(i))) {
                return;
            }
        }



        if (FilterConstants.RECORD_VERBOSE) {
            Logger.d(TAG, "tryWriteData");
        }

        // Samples are summed in an int and clamped; for example 30000 + 10000 = 40000 is written
        // as 32767.
        for (int i = 0; i < mixBuffer.length; i += 2) {
            int data = 0;
            for (int j = 0; j < buffers.size(); ++j) {
                if (playingFlags.get(buffers.keyAt(j))) {
                    // Little-endian decode: the bytes 0x10, 0x80 give 0x8010, which the short cast
                    // makes -32752.
                    data += (short) (((short) (buffers.valueAt(j).buffer[i + 1] & 0xff) << 8) | (buffers.valueAt(j).buffer[i] & 0xff));
                }
            }

            if (data > Short.MAX_VALUE) {
                data = Short.MAX_VALUE;
            } else if (data < Short.MIN_VALUE) {
                data = Short.MIN_VALUE;
            }

            // The clamped value fits in 16 bits, so masking gives its two's-complement bytes;
            // -32768 yields high 0x80 and low 0x00.
            mixBuffer[i + 1] = (byte) ((data & 0x0000FF00) >> 8);
            mixBuffer[i] = (byte) (data & 0x000000FF);

        }

        // Local playback is skipped only when voice change is on and a sink is attached; in that
        // case the frame goes to the sink only.
        if (!voiceChangeEnabled || dataListener == null) {
            synchronized (trackLock) {
                if (audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                    audioTrack.write(mixBuffer, 0, mixBuffer.length);
                }

            }
        }

        // The timestamp is in microseconds and taken at write time, not derived from the number of
        // samples mixed.
        if (dataListener != null) {
            if (FilterCompat.useNanoTimeAsTimestamp) {
                dataListener.writeData(mixBuffer, mixBuffer.length, System.nanoTime() / 1000L, bytesPerMs);
            } else {
                dataListener.writeData(mixBuffer, mixBuffer.length, SystemClock.uptimeMillis() * 1000L, bytesPerMs);
            }
        }

        // 刷新 所有的 writePos 为 0
        for (int i = 0; i < buffers.size(); ++i) {
            // Every buffer is reset, including those of paused ids, so a paused id's partly filled
            // data is overwritten when it resumes.
            buffers.valueAt(i).writePos = 0;
        }

        // Wakes pipes that were blocked on a full buffer so they can copy their next chunk.
        synchronized (bufferWaitLock) {
            bufferWaitLock.notifyAll();
        }
        if (FilterConstants.RECORD_VERBOSE) {
            Logger.i(TAG, "notifyAll");
        }

    }


    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    @Override
    public void start() {
        if (audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            // Has no effect before the first addAudioFile, because the track is created there.
            audioTrack.play();
        }
    }

    /**
     * 停止提取器
     */
    @Override
    public void release() {
        // Clearing emptyMode ends the silence loop. Stop requests plus the two notifyAll calls let
        // every blocked decode thread return.
        emptyMode = false;
        released = true;
        for (int i = 0; i < writerPipes.size(); ++i) {
            writerPipes.valueAt(i).requestStop();
        }

        synchronized (bufferWaitLock) {
            bufferWaitLock.notifyAll();
        }
        synchronized (stateLock) {
            stateLock.notifyAll();
        }

        synchronized (trackLock) {
            if (audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                audioTrack.release();
            }
        }

    }

    @Override
    public void addListener(AudioDataSink listener) {

        // If no id is playing, the silence feed starts so the sink receives frames from the first
        // moment. startEmptyFeed does nothing when voice change is on; voice change then supplies
        // the data.
        dataListener = listener;

        boolean startEmpty = true;

        synchronized (stateLock) {
            for (int i = 0; i < playingFlags.size(); ++i) {
                if (playingFlags.valueAt(i)) {
                    startEmpty = false;
                    break;
                }
            }
        }

        if (startEmpty) {
            startEmptyFeed();
        }

        if (voiceChangeEnabled) {
            startVoiceChange();
        }

    }

    @Override
    public void removeListener(AudioDataSink listener) {
        synchronized (listenerLock) {
            // A null listener also ends the silence feed loop on its next check.
            dataListener = null;
        }
        if (voiceChangeEnabled) {
            stopVoiceChange();
        }

    }

    /**
     * 加载 指定path的 音频文件，跟 指定的 id绑定
     *
     * @param id   音频资源加载 id
     * @param path 加载音频文件 path
     */
    void addAudioFile(int id, String path) {
        // Any failure, such as a file without an audio track, is logged and leaves the id
        // unregistered, so play and stop calls for it later return early.
        try {
            AudioFileExtractor extractor = new AudioFileExtractor(AppContextHolder.getContext(), path);
            PlaybackPipe pipe = new PlaybackPipe(id);
            extractor.setListener(pipe);
            // 创建 audioTrack
            if (!mIsCreated) {
                // Same format as the mix: 44.1 kHz, stereo, 16-bit PCM.
                int minBufSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
                audioTrack = new AudioTrack(
                        android.media.AudioManager.STREAM_MUSIC, sampleRate,
                        AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT,
                        minBufSize, AudioTrack.MODE_STREAM);

                if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                    audioTrack.play();
                }
            }
            byte[] buffer = new byte[bufferBytes];
            AudioBuffer dstBuffer = new AudioBuffer();
            dstBuffer.buffer = buffer;
            dstBuffer.writePos = 0;

            extractors.put(id, extractor);
            // The permit is needed because pipe threads iterate buffers while holding it.
            mixSemaphore.acquireUninterruptibly();
            try {
                buffers.put(id, dstBuffer);
            } finally {
                mixSemaphore.release();
            }
            writerPipes.put(id, pipe);
            mIsCreated = true;
        } catch (Exception e) {
            Logger.w(TAG, "file :" + path + " has not audio track!!");
            e.printStackTrace();
        }
    }

    private void startVoiceChange() {
        try {
            // Output of this second fetcher reaches the mix through a pipe registered under
            // VOICE_CHANGE_ID.
            voiceChanger = new AudioFetcher(44100, 3);

            PlaybackPipe pipe = new PlaybackPipe(VOICE_CHANGE_ID);
            voiceChanger.addListener(pipe);
            voiceChanger.flush();

            byte[] buffer = new byte[bufferBytes];
            AudioBuffer dstBuffer = new AudioBuffer();
            dstBuffer.buffer = buffer;
            dstBuffer.writePos = 0;

            mixSemaphore.acquireUninterruptibly();
            try {
                buffers.put(VOICE_CHANGE_ID, dstBuffer);
            } finally {
                mixSemaphore.release();
            }
            writerPipes.put(VOICE_CHANGE_ID, pipe);
            pipe.clearStop();

            voiceChanger.start();

            synchronized (stateLock) {
                // Marked as playing at once, so every later mix waits until this pipe has filled
                // its frame.
                playingFlags.put(VOICE_CHANGE_ID, true);
                emptyMode = false;
                stateLock.notifyAll();
            }

            Logger.i(TAG, "start voice change");

        } catch (IOException e) {
            e.printStackTrace();
        } catch (AudioException e) {
            e.printStackTrace();
        }

    }

    /**
     * Drops the voice-change flag and stops its pipe so mixes stop waiting for it. Its buffer
     * entry stays in the map but is ignored because the flag is gone.
     */
    private void stopVoiceChange() {
        if (voiceChanger != null) {
            voiceChanger.release();
        }
        voiceChanger = null;

        synchronized (stateLock) {
            PlaybackPipe pipe = writerPipes.get(VOICE_CHANGE_ID);
            if (pipe != null) {
                pipe.requestStop();
            }
            playingFlags.delete(VOICE_CHANGE_ID);
            stateLock.notifyAll();
        }


        synchronized (bufferWaitLock) {
            AudioBuffer buffer = buffers.get(VOICE_CHANGE_ID);
            if (buffer != null) {
                buffer.writePos = 0;
            }

            bufferWaitLock.notifyAll();
        }

        Logger.i(TAG, "stop voice change");

    }

    /**
     * 开始 一个音频播放
     *
     * @param id        音频 id
     * @param startTime 开始时间位置
     */
    void playAudio(int id, final float startTime) {
        // Stops any current run of this id first, so playAudio restarts from startTime instead of
        // layering two decodes.
        stopAudio(id);
        AudioFileExtractor activeExtractor = extractors.get(id);
        if (activeExtractor == null) {
            return;
        }

        PlaybackPipe activePipe = writerPipes.get(id);
        if (activePipe == null) {
            // An extractor without a pipe cannot come from addAudioFile, which registers both
            // together.
            throw new IllegalStateException("no audioExtractorPipe for audio id" + id);
        }

        boolean isLoop = loopFlags.get(id);
        activePipe.clearStop();

        try {
            // Taking and returning the permit waits until any copy or mix in progress has
            // finished.
            mixSemaphore.acquire();
            mixSemaphore.release();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        AudioFileExtractor.AudioDecodeTask task = new AudioFileExtractor.AudioDecodeTask("" + id, activeExtractor, activePipe);
        // The float is truncated, so 1500.7 becomes 1500.
        task.startPlayback(isLoop, (long) startTime);
        Logger.i(TAG, "play by execute id " + id);

        // The new task's pipe waits in writeData until this flag is set and notifyAll runs.
        synchronized (stateLock) {

            activePlayers.put(id, task);
            playingFlags.put(id, true);
            emptyMode = false;
            stateLock.notifyAll();
        }
    }

    void setLoop(int id, boolean isLoop) {
        loopFlags.put(id, isLoop);
    }

    /**
     * 暂停 音频播放
     *
     * @param id 音频id
     */
    void pauseAudio(int id) {
        // If this pause leaves no id playing, silent frames take over so the sink keeps getting
        // data.
        boolean allStuck = true;
        synchronized (stateLock) {
            playingFlags.put(id, false);
            for (int i = 0; i < playingFlags.size(); ++i) {
                if (playingFlags.valueAt(i)) {
                    allStuck = false;
                    break;
                }
            }

            Logger.i(TAG, "pause audio by id " + id);
        }

        if (allStuck && !emptyMode) {
            startEmptyFeed();
        }
    }

    /**
     * 恢复 音频播放
     *
     * @param id 音频id
     */
    void resumeAudio(int id) {
        synchronized (stateLock) {
            playingFlags.put(id, true);
            emptyMode = false;
            stateLock.notifyAll();

            Logger.i(TAG, "resume audio by id " + id);
        }

    }

    /**
     * 停止 音频播放
     *
     * @param id 音频 id
     */
    void stopAudio(int id) {
        // Order matters: pause, stop the task, then request the pipe stop and delete the flag
        // under stateLock. This wakes a pipe blocked on state; resetting the buffer then wakes a
        // pipe blocked on space.
        AudioFileExtractor audioExtractor = extractors.get(id);
        if (audioExtractor == null) {
            return;
        }

        pauseAudio(id);

        AudioFileExtractor.AudioDecodeTask task = activePlayers.get(id);
        if (task != null) {
            task.stop();
        }

        synchronized (stateLock) {
            // Non-null because addAudioFile registers the extractor and the pipe in the same call.
            writerPipes.get(id).requestStop();

            activePlayers.remove(id);
            playingFlags.delete(id);
            stateLock.notifyAll();
        }


        synchronized (bufferWaitLock) {
            AudioBuffer buffer = buffers.get(id);
            if (buffer != null) {
                buffer.writePos = 0;
            }

            bufferWaitLock.notifyAll();
        }

        Logger.i(TAG, "stop audio id by " + id);

    }

    /**
     * 销毁id,不再使用
     *
     * @param id 音频 id
     */
    void destroyAudio(int id) {
        // Only the loop flag and extractor are removed; the buffer and pipe entries stay, and they
        // are ignored by the mix since the id has no playing flag.
        stopAudio(id);

        loopFlags.delete(id);
        extractors.remove(id);

        Logger.i(TAG, "destroy audio id by " + id);

    }


    /**
     * 暂停 所有音频播放
     */
    void pauseAll() {
        // Unlike pauseAudio, this never starts the silence feed.
        synchronized (stateLock) {
            for (int i = 0; i < playingFlags.size(); ++i) {
                int key = playingFlags.keyAt(i);
                playingFlags.put(key, false);
            }
        }

        Logger.i(TAG, "pause all audio");
    }

    /**
     * 恢复 所有音频播放
     */
    void resumeAll() {
        // Ids already deleted by stop or end of stream are not in the array, so only ids that were
        // paused resume.
        synchronized (stateLock) {
            for (int i = 0; i < playingFlags.size(); ++i) {
                int key = playingFlags.keyAt(i);
                playingFlags.put(key, true);
            }

            emptyMode = false;
            stateLock.notifyAll();
        }

        Logger.i(TAG, "resume all audio");
    }


    /**
     * True while the silence loop should run; play, resume, voice change and release clear it.
     */
    private boolean emptyMode = false;

    private Runnable feedRunnable = new Runnable() {
        @Override
        public void run() {
            // 44100 * 2 * 2 / 1000 = 176 bytes per ms, times 20 gives 3520, the same size as a mix
            // frame; bpm is then 176.
            int bufferSize = sampleRate * channelCount * 2 / 1000 * BUFFER_SIZE;
            int bpm = bufferSize / BUFFER_SIZE;

            byte[] buffer = new byte[bufferSize];

            // Sends a zeroed frame about every 20 ms until playback resumes or the sink is
            // removed.
            while (emptyMode && dataListener != null) {
                final long presentationTimeUs;
                if (FilterCompat.useNanoTimeAsTimestamp) {
                    presentationTimeUs = System.nanoTime() / 1000L;
                } else {
                    presentationTimeUs = SystemClock.uptimeMillis() * 1000;
                }

                AudioDataSink ldistener;
                synchronized (listenerLock) {
                    ldistener = dataListener;
                }
                if (ldistener != null) {
                    ldistener.writeData(buffer, buffer.length, presentationTimeUs, bpm);
                }

                try {
                    Thread.sleep(BUFFER_SIZE);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };


    /**
     * Each call submits a new run of feedRunnable on a TaskExecutor IO thread.
     */
    void startEmptyFeed() {
        if (voiceChangeEnabled) {
            return;
        }

        synchronized (stateLock) {
            emptyMode = true;
        }
        Logger.i(TAG, "set empty data");

        TaskExecutor.execute(feedRunnable, "setEmpty data", ThreadPriority.IO);
    }

    /**
     * Read by addListener, removeListener, startEmptyFeed and the mix, so it must be set before
     * addListener to take effect.
     */
    private boolean voiceChangeEnabled = false;

    public void setVoiceChangeEnabled(boolean enabled) {
        voiceChangeEnabled = enabled;
    }
}
