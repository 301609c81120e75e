/*
 * Turns pushed video frames and audio bytes into a recorded file through the FuFFmpeg calls, with
 * a worker thread doing the encoding. Producers call pushVideoFrame and pushAudioData. Video
 * frames are scaled into pooled buffers of the video JitterBuffer. Audio is collected into fixed
 * BUFFER_SIZE chunks for the audio JitterBuffer. The worker creates the recorder and pops from
 * both queues until stop() has been called and both queues are empty. It then releases the
 * recorder and posts an FFmpegEncodeCompletedEvent with the frame counts and path to the main
 * looper.
 */
package com.draletro.beauty.recorder;

import android.os.Looper;
import android.os.SystemClock;

import com.lemon.faceu.common.compatibility.CompatConfig;
import com.lemon.faceu.common.event.FFmpegEncodeCompletedEvent;
import com.lemon.faceu.common.ffmpeg.FuFFmpeg;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.task.TaskExecutor;
import com.lemon.faceu.sdk.task.pool.ThreadPriority;
import com.lemon.faceu.sdk.utils.Logger;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public class FFmpegEncoder {
    private static final String TAG = "ffmpeg_encoder";
    /**
     * Every audio chunk has exactly this many bytes, because recordAudio is passed the full buffer
     * capacity.
     */
    private static final int BUFFER_SIZE = 1024 * 4;

    private FrameRateCounter frameRateCounter;
    private AtomicBoolean stopRequested = new AtomicBoolean(false);
    private long recorderHandle;
    private Thread encoderThread;

    private long swsContext;
    private int srcWidth;
    private int srcHeight;
    private int mWidth;
    private int mHeight;
    private JitterBuffer videoQueue;
    private JitterBuffer audioQueue;

    /**
     * Heap buffer, since array() is read when a chunk is copied out; its position is the count of
     * pending bytes.
     */
    private ByteBuffer audioCache;
    private long videoFrameCount;
    private long audioFrameCount;

    public FFmpegEncoder(final String path,
                         final int frameRate,
                         int srcWidth, int srcHeight,
                         final int width, final int height,
                         final int sampleRate,
                         final int bytePerSample) {
        // Each video buffer holds one and a half bytes per output pixel, for example 640x480 gives
        // 460800 bytes. The queue holds up to three times frameRate frames.
        videoQueue = new JitterBuffer(width * height * 3 / 2, frameRate * 3, "Video");
        audioQueue = new JitterBuffer(BUFFER_SIZE, frameRate * 10, "Audio");
        audioCache = ByteBuffer.allocate(BUFFER_SIZE);

        this.srcWidth = srcWidth;
        this.srcHeight = srcHeight;
        this.mWidth = width;
        this.mHeight = height;

        swsContext = FuFFmpeg.createSwsContext(this.srcWidth,
                this.srcHeight,
                0,
                width,
                height,
                1);
        // With a zero context, pushVideoFrame rejects every frame, but the worker still starts.
        if (0 == swsContext) {
            Logger.e(TAG, "create sws context error");
        }

        // The recorder handle is created and used only on this worker thread, so the pushing
        // threads never touch it.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.i(TAG, "encoder thread id %d", Thread.currentThread().getId());
                videoFrameCount = 0;
                audioFrameCount = 0;
                frameRateCounter = new FrameRateCounter(frameRate);
                recorderHandle = FuFFmpeg.createRecorder(path,
                        frameRate, 5 * 1024 * 1024,
                        width, height,
                        sampleRate, bytePerSample, CompatConfig.recordCompat.recorderMode);

                // Keep encoding until a stop is requested and both queues are drained.
                while (!stopRequested.get() || !videoQueue.isEmpty() || !audioQueue.isEmpty()) {

                    // Each pass encodes at most one video frame and then one audio chunk, so a
                    // busy queue cannot hold back the other one.
                    FrameBuffer frameBuffer = videoQueue.pop();
                    if (null != frameBuffer) {
                        frameRateCounter.markFrameStart();
                        FuFFmpeg.recordVideo(recorderHandle, frameBuffer.getBuffer(), 0, frameBuffer.getTimeStamp());

                        videoQueue.recycle(frameBuffer);
                        frameRateCounter.markFrameEnd();
                        Logger.i(TAG, "video encode fps %f", frameRateCounter.getFps());
                        videoFrameCount++;
                    }

                    frameBuffer = audioQueue.pop();
                    if (null != frameBuffer) {
                        long start = SystemClock.elapsedRealtime();
                        // The capacity is always BUFFER_SIZE, so each call hands over one whole
                        // chunk.
                        FuFFmpeg.recordAudio(recorderHandle, frameBuffer.getBuffer(), frameBuffer.getBuffer().capacity());
                        Logger.i(TAG, "audio encode cost %d", (SystemClock.elapsedRealtime() - start));

                        audioQueue.recycle(frameBuffer);
                        audioFrameCount++;
                    }
                }


                // Reached only after stop() and a full drain, so queued frames are written before
                // the file is closed.
                FuFFmpeg.releaseRecorder(recorderHandle);
                recorderHandle = 0;
                FFmpegEncodeCompletedEvent frameRateProbe = new FFmpegEncodeCompletedEvent();
                frameRateProbe.videoFrameCount = videoFrameCount;
                frameRateProbe.audioFrameCount = audioFrameCount;
                frameRateProbe.filePath = path;
                EventBus.getInstance().postEvent(frameRateProbe, Looper.getMainLooper());

            }
        }, "FFmpegEncoderThread", ThreadPriority.HIGH);
    }

    /**
     * Synchronized with pushVideoFrame, so the scale context cannot be released in the middle of a
     * swsScale call. Afterwards pushes return early on the zero context, and the worker finishes
     * by draining.
     */
    public synchronized void stop() {
        stopRequested.set(true);
        encoderThread = null;

        if (0 != swsContext) {
            FuFFmpeg.releaseSwsContext(swsContext);
            swsContext = 0;
        }
    }

    public synchronized void pushVideoFrame(ByteBuffer videoFrame, int srcStride, int bytePerPixel, int rows, long timeStamp) {
        if (0 == swsContext) {
            Logger.e(TAG, "sws context null");
            return;
        }
        // obtain may reuse a buffer that still holds a queued frame, which drops that frame. It
        // returns null only when nothing is queued and every buffer is with the worker.
        FrameBuffer frameBuffer = videoQueue.obtain();
        if (null == frameBuffer) {
            Logger.e(TAG, "video buffer obtain null");
            return;
        }
        frameBuffer.setTimeStamp(timeStamp);
        // four bytes per source pixel
        FuFFmpeg.swsScale(swsContext, videoFrame, srcStride * 4, 0, rows,
                frameBuffer.getBuffer(), mWidth, mHeight, mWidth);

        videoQueue.push(frameBuffer);
    }

    /**
     * Fills audioCache and emits a chunk each time it reaches BUFFER_SIZE, then recurses on the
     * rest of src. timestamp and channelCount are only passed along.
     */
    public synchronized void pushAudioData(byte[] src, int readSize, long timestamp, int channelCount) {
        if (readSize < 0) {
            return;
        }

        // The strict comparison sends an exact fill to the emit path. Example: position 3000 with
        // 1096 new bytes reaches 4096 and is emitted. With position 3000 and 2000 bytes, putSize
        // is 1096 and the recursion stores the other 904.
        if (audioCache.capacity() > audioCache.position() + readSize) {
            audioCache.put(src, 0, readSize);
            return;
        }

        int putSize = audioCache.capacity() - audioCache.position();
        audioCache.put(src, 0, putSize);

        FrameBuffer frameBuffer = audioQueue.obtain();
        if (null == frameBuffer) {
            Logger.e(TAG, "audio buffer obtain null");

            // Without a buffer, the completed chunk is discarded by resetting the cache, and the
            // leftover bytes still go on.
            audioCache.position(0);
            pushAudioData(Arrays.copyOfRange(src, putSize, readSize), readSize - putSize, timestamp, channelCount);
            return;
        }
        ByteBuffer audioBuffer = frameBuffer.getBuffer();
        audioBuffer.position(0);
        // Copies from array offset 0, which holds the whole cache because it was just filled to
        // capacity.
        audioBuffer.put(audioCache.array(), 0, BUFFER_SIZE);
        audioQueue.push(frameBuffer);

        // Leftover bytes start the next chunk; a leftover of BUFFER_SIZE or more is split into
        // further chunks.
        audioCache.position(0);
        pushAudioData(Arrays.copyOfRange(src, putSize, readSize), readSize - putSize, timestamp, channelCount);
    }
}
