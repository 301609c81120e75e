package com.lemon.faceu.openglfilter.audio;

import android.os.SystemClock;

import com.lemon.faceu.openglfilter.common.FilterCompat;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the microphone when AudioFetcher can't open it: between start() and release() it
 * hands its listeners silent 16-bit PCM in the same format and on the same clock as AudioFetcher,
 * so the recording still gets an audio track.
 */
public class AudioFallbackSource extends AudioFetcherBase {

    static final private String TAG = "AudioFallbackSource";
    static final private int SAMPLE_BYTES = 2;
    /** length of each silent chunk */
    static final int CHUNK_MS = 20;

    private final CopyOnWriteArrayList<AudioDataSink> listeners = new CopyOnWriteArrayList<>();
    private final int frameBytes;
    private final byte[] silence;
    private volatile boolean running = false;
    private Thread feedThread;

    /**
     * Same arguments as AudioFetcher: the sample rate and the channel configuration (2 mono, 3
     * stereo).
     */
    public AudioFallbackSource(int sampleRate, int channelFormat) {
        frameBytes = sampleRate / 1000 * (channelFormat == 2 ? 1 : 2) * SAMPLE_BYTES;
        silence = new byte[frameBytes * CHUNK_MS];
    }

    @Override
    public void addListener(AudioDataSink listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(AudioDataSink listener) {
        listeners.remove(listener);
    }

    @Override
    public synchronized void start() {
        if (running) {
            return;
        }
        Logger.i(TAG, "start silent audio");
        running = true;
        feedThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    long presentTime = FilterCompat.useNanoTimeAsTimestamp
                            ? System.nanoTime() / 1000L : SystemClock.uptimeMillis() * 1000L;
                    for (AudioDataSink listener : listeners) {
                        try {
                            listener.writeData(silence, silence.length, presentTime, frameBytes);
                        } catch (Exception e) {
                            Logger.e(TAG, "writeData exception, " + e);
                        }
                    }
                    try {
                        Thread.sleep(CHUNK_MS);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        }, "audio_fallback_source");
        feedThread.start();
    }

    @Override
    public void release() {
        running = false;
        Thread thread = feedThread;
        feedThread = null;
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Logger.e(TAG, "interrupt on join");
            }
        }
    }
}
