/*
 * Captures microphone PCM through AudioRecord on its own thread and hands it to registered
 * AudioDataSink listeners with microsecond timestamps. The constructor sizes and opens the
 * recorder, start begins recording and launches RecordThread, and release ends the loop and waits
 * for that thread, which stops and frees the recorder. Until flush is called, each read is copied
 * into a pooled AudioChunk and held in pendingChunks. The first dispatch after flush drains that
 * backlog to the current listeners in order, and every later read is forwarded directly.
 */
package com.lemon.faceu.openglfilter.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.SystemClock;

import com.lemon.faceu.openglfilter.common.FilterCompat;
import com.lemon.faceu.sdk.exception.InitException;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.ObjectPool;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

public class AudioFetcher extends AudioFetcherBase {

    static final private String TAG = "AudioFetcher";
    static final private int BUFFER_FACTOR = 10;
    static final private int SAMPLE_BYTES = 2;


    private AudioRecord audioRecord;
    /**
     * Written by start and release on the caller's thread and polled by RecordThread, hence
     * volatile.
     */
    private volatile boolean recording = false;
    private Thread recordThread;
    /**
     * Reused for every read, so dispatch copies it into a chunk before queueing it.
     */
    private byte[] readBuffer;

    private CopyOnWriteArrayList<AudioDataSink> listeners;
    private CopyOnWriteArrayList<AudioChunk> pendingChunks = new CopyOnWriteArrayList<>();
    /**
     * Set by flush and never cleared here, so once set every later dispatch delivers at once.
     */
    private volatile boolean flushing;
    /**
     * Passed to each listener with the data; see the constructor for a worked value.
     */
    private int frameBytes;                     //1 frame 为1ms
    private int bufferSize;

    /**
     * allocate reads bufferSize at call time, so pooled arrays match the rounded size the
     * constructor stores.
     */
    private ObjectPool<byte[]> chunkPool = new ObjectPool<byte[]>(5) {
        @Override
        protected Object newInstance() {
            return allocate();
        }

        protected byte[] allocate() {
            return new byte[bufferSize];
        }
    };

    @Override
    public void addListener(AudioDataSink listener) {
        listeners.add(listener);
    }

    @Override
    public void flush() {
        // Only raises the flag; the backlog is delivered on the record thread at its next
        // dispatch.
        flushing = true;
    }

    @Override
    public void removeListener(AudioDataSink listener) {
        listeners.remove(listener);
    }

    @Override
    public void release() {
        // RecordThread leaves its loop after its current read returns, then stops and releases
        // audioRecord.
        recording = false;
        if (null != recordThread) {
            try {
                Logger.i(TAG, "release begin");
                long start = SystemClock.uptimeMillis();
                // Waits until the thread has released the recorder, so audioRecord is null when
                // release returns normally.
                recordThread.join();
                Logger.i(TAG, "release end : " + (SystemClock.uptimeMillis() - start));
            } catch (InterruptedException e) {
                Logger.e(TAG, "interrupt on join");
            }
        } else if (null != audioRecord) {
            audioRecord.release();
            audioRecord = null;
        }
        pendingChunks.clear();
    }

    @Override
    public void start() {

        Logger.i(TAG, "startRecoding");
        recording = true;
        audioRecord.startRecording();


        recordThread = new RecordThread();
        recordThread.start();
    }

    class RecordThread extends Thread {
        @Override
        public void run() {
            Logger.i(TAG, "record thread enter ");
            int readSize = 0;
            int size = 0;
            while (recording) {
                // Results of zero or less are skipped and the loop reads again.
                size = audioRecord.read(readBuffer, 0, readBuffer.length);
                if (size > 0) {
                    readSize += size;
                    dispatch(readBuffer, size);
                }
            }
            // If no read produced data, one full-length readBuffer is dispatched so listeners
            // still get a chunk.
            if (readSize == 0) {
                dispatch(readBuffer, readBuffer.length);
            }

            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;

            Logger.i(TAG, "record thread exit");
        }
    }

    private static class AudioChunk {
        byte[] data;
        long presentationTimeUs;
        int size;

        AudioChunk(byte[] data, int size, long presentationTimeUs, ObjectPool<byte[]> pool) {
            this.data = pool.acquire();
            if (data.length < size) {
                this.data = new byte[size];
            }
            this.size = size;
            System.arraycopy(data, 0, this.data, 0, size);
            this.presentationTimeUs = presentationTimeUs;
        }

        public void recycle(ObjectPool<byte[]> pool) {
            if (null != data) {
                pool.release(data);

                // Clearing data makes a second recycle a no-op, so an array goes back to the pool
                // only once.
                data = null;
                size = 0;
            }
        }

    }


    private void dispatch(byte[] data, int size) {
        // Both branches give microseconds: nanoseconds divided by 1000, or milliseconds times
        // 1000.
        long presentTime = -1L;

        if (FilterCompat.useNanoTimeAsTimestamp) {
            presentTime = System.nanoTime() / 1000L;
        } else {
            presentTime = SystemClock.uptimeMillis() * 1000L;
        }

        if (!flushing) {
            AudioChunk chunk = new AudioChunk(data, size, presentTime, chunkPool);
            pendingChunks.add(chunk);
        } else {
            // The backlog goes out before the current read, so listeners see timestamps in capture
            // order.
            if (pendingChunks.size() > 0) {
                for (AudioChunk chunk : pendingChunks) {
                    for (AudioDataSink listener : listeners) {
                        try {
                            // A listener that throws is logged and skipped; other listeners and
                            // chunks are still delivered.
                            listener.writeData(chunk.data, chunk.size, chunk.presentationTimeUs, frameBytes);
                        } catch (Exception e) {
                            Logger.e(TAG, "audioPipe.writeData exception, " + e);
                        }
                    }
                    chunk.recycle(chunkPool);
                }
                pendingChunks.clear();
            }


            for (AudioDataSink listener : listeners) {
                try {
                    // Listeners get readBuffer itself here, which the next read overwrites.
                    listener.writeData(data, size, presentTime, frameBytes);
                } catch (Exception e) {
                    Logger.e(TAG, "audioPipe.writeData exception, " + e);
                }
            }
        }
    }


    public AudioFetcher(int sampleRate, int channelFormat) throws IOException, InitException {
        if (sampleRate == 8000 || channelFormat == 2) {
            throw new RuntimeException("can't support this configuration");
        }

        // Because channelFormat 2 is rejected above, the channel factor is always 2; at 44100 Hz
        // this is 44100 / 1000 = 44 (integer division) × 2 × 2 = 176 bytes per millisecond.
        int bytesPrefFrame = sampleRate / 1000 * (channelFormat == 2 ? 1 : 2) * SAMPLE_BYTES;

        // This local shadows the field: the recorder gets the unrounded minimum times
        // BUFFER_FACTOR, and the field gets the rounded value below.
        int bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelFormat, AudioFormat.ENCODING_PCM_16BIT);
        if (bufferSize == AudioRecord.ERROR_BAD_VALUE || bufferSize == AudioRecord.ERROR) {
            throw new IOException("get min buffer size failed, error: " + bufferSize);
        }

        try {
            audioRecord = new AudioRecord(
                    MediaRecorder.AudioSource.MIC,
                    sampleRate,
                    channelFormat,
                    AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize * BUFFER_FACTOR);
        } catch (Exception e) {
            throw new InitException("init AudioRecord failed!");
        }

        // A constructed recorder can still be unusable, so its native resources are freed before
        // failing.
        if (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
            audioRecord.release();
            throw new InitException("init AudioRecord failed!");
        }

        this.frameBytes = bytesPrefFrame;
        // Rounds up to whole milliseconds: with 176 bytes per ms and a minimum of 3584, 3584 / 176
        // = 20 remainder 64, so 21 × 176 = 3696 bytes.
        this.bufferSize = (bufferSize / bytesPrefFrame + (bufferSize % bytesPrefFrame > 0 ? 1 : 0)) * bytesPrefFrame;
        readBuffer = new byte[this.bufferSize];

        listeners = new CopyOnWriteArrayList<>();
    }
}
