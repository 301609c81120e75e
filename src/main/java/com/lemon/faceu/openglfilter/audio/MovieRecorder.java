/*
 * Records GL-rendered frames plus audio into an MP4 file. The constructor fixes an even output
 * size, starts a worker HandlerThread and posts START. That creates the SurfaceEncoder and
 * AudioWriter and then blocks on startLock until startRecord or stopRecord is called. Once
 * started, the encoder's input surface becomes the FilterRenderer output, audio reaches the
 * AudioWriter through AudioManager (shared or mixer mode) or an AudioFetcherBase listener, and
 * MovieWriter muxes the tracks. stopRecord posts STOP then QUIT, so the worker releases the
 * writer, encoders and EGL surface and exits; mStarted and mStopRequested are written under
 * startLock by caller and worker threads.
 */
package com.lemon.faceu.openglfilter.audio;

import android.graphics.Point;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.lemon.faceu.openglfilter.common.FilterCompat;
import com.lemon.faceu.openglfilter.encoder.VideoEncoder;
import com.lemon.faceu.openglfilter.renderer.FilterRenderer;
import com.lemon.faceu.openglfilter.gpuimage.base.GPUImageFilter;
import com.lemon.faceu.openglfilter.gpuimage.util.TextureRotationUtil;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.exception.InitException;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.camerabase.common.FrameData;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.concurrent.Semaphore;

/**
 * @class 记录器，可以通过该类接收视频帧数据和音频数据，并得到视频文件
 */
public class MovieRecorder implements SizedRecorder {

    static final String TAG = "MovieRecorder";

    FilterRenderer filterRenderer;
    SurfaceEncoder videoEncoder;
    AudioWriter audioEncoder;
    MovieWriter movieWriter;
    AudioFetcherBase audioSource;

    File outputFile;
    private int mWidth;
    private int mHeight;
    /**
     * True when the caller passed its own audio source; the recorder then never starts or releases
     * it, only attaches and removes the encoder's listener.
     */
    boolean audioSourceExternal;
    /**
     * Set by startRecord and cleared by stopEncoders; onEncoderReady reads it under startLock to
     * decide whether to begin writing or tear down.
     */
    boolean mStarted = false;
    /**
     * In shared or mixer mode no audioSource is created and audio is taken from AudioManager
     * instead.
     */
    private boolean sharedAudioMode = false;
    private boolean mixerAudioMode = false;
    private final Object startLock = new Object();
    /**
     * Lets a worker blocked in onEncoderReady wake up and discard the encoders when stop arrives
     * before start.
     */
    private boolean mStopRequested = false;

    private RecorderHandler handler;
    private HandlerThread workThread;

    private int audioChannelCount;
    private int bitrateMode;
    private boolean videoOnly;

    private EglUtils.EglSurface eglSurface;

    /**
     * Caps applied to the output height (MAX_LONG_SIDE) and width (MAX_SHORT_SIDE), not to
     * whichever side is longer.
     */
    public static final int MAX_LONG_SIDE = 1280;
    public static final int MAX_SHORT_SIDE = 720;

    public MovieRecorder(File outputFile, int srcWidth, int srcHeight, int contentWidth, int contentHeight,
                         FrameData drawRotation, int bitrateMode, AudioFetcherBase audioSource, boolean videoOnly,
                         boolean sharedAudioMode, boolean mixerAudioMode, int audioChannelCount, int recordSizeStrategy,
                         EglUtils.EglSurface eglSurface) throws IOException {
        this.outputFile = outputFile;
        this.sharedAudioMode = sharedAudioMode;
        this.mixerAudioMode = mixerAudioMode;
        this.videoOnly = videoOnly;
        this.bitrateMode = bitrateMode;
        this.audioChannelCount = audioChannelCount;
        this.eglSurface = eglSurface;
        Logger.d(TAG, "outputFile: " + this.outputFile.getAbsolutePath());

        movieWriter = new MovieWriter(this.outputFile);
        // With the GL view strategy the caller's content size is kept and only the caps and
        // rounding below apply.
        if (recordSizeStrategy == SIZE_STRATEGY_GL_VIEW) {
            Logger.i(TAG, "set record size strategy : use gl view size");
        } else {
            Logger.i(TAG, "set record size strategy : depend on preview size");
            int sw;
            int sh;
            // A 90 or 270 degree rotation swaps the preview dimensions so sw and sh are measured
            // in display orientation.
            if (drawRotation == FrameData.ROTATION_90 || drawRotation == FrameData.ROTATION_270) {
                sw = srcHeight;
                sh = srcWidth;
            } else {
                sw = srcWidth;
                sh = srcHeight;
            }
            // fit the content aspect ratio into the preview size
            float factor1 = contentHeight * 1.0f / contentWidth;
            float factor2 = sh * 1.0f / sw;
            // The content aspect is fitted inside sw x sh: content 1080x2340 into 720x1280 gives
            // factor1 2.17 > 1.78, so width becomes (int)(1080*1280/2340) = 590 and height 1280;
            // content 1080x1920 takes the else branch and becomes 720x1280.
            if (factor1 > factor2) {
                contentWidth = (int) (contentWidth * sh * 1.0f / contentHeight);
                contentHeight = sh;
            } else {
                contentHeight = (int) (sw * contentHeight * 1.0f / contentWidth);
                contentWidth = sw;
            }
        }
        // Height is capped before width: 1080x1920 becomes 720x1280, while landscape 1920x1080
        // passes the height check and is then scaled to 720x405.
        if (contentHeight > MAX_LONG_SIDE) {
            contentWidth = (int) (contentWidth * MAX_LONG_SIDE * 1.0f / contentHeight);
            contentHeight = MAX_LONG_SIDE;
        }
        if (contentWidth > MAX_SHORT_SIDE) {
            contentHeight = (int) (contentHeight * MAX_SHORT_SIDE * 1.0f / contentWidth);
            contentWidth = MAX_SHORT_SIDE;
        }
        // encoder sizes must be even, some devices need multiples of 16
        contentWidth = contentWidth & 0xfffffffe;
        contentHeight = contentHeight & 0xfffffffe;
        if (FilterCompat.useMultipleOf16) {
            contentWidth = contentWidth & 0xfffffff0;
            contentHeight = contentHeight & 0xfffffff0;
        }
        this.mWidth = contentWidth;
        this.mHeight = contentHeight;
        Logger.i(TAG, "record video, width: %d, height: %d", mWidth, mHeight);
        // START is posted right away, so encoder creation runs on the worker while the caller has
        // not yet called startRecord.
        workThread = new HandlerThread("async_recorder_init");
        workThread.start();
        handler = new RecorderHandler(workThread.getLooper());
        handler.start();

        filterRenderer = new FilterRenderer();
        filterRenderer.setSize(mWidth, mHeight);

        // Only the plain audio mode keeps an audioSource; an internal one is made at 44100 Hz,
        // falling back to AudioFallbackSource if AudioFetcher throws InitException.
        if (!this.sharedAudioMode && !this.mixerAudioMode) {
            if (audioSource != null) {
                this.audioSource = audioSource;
                this.audioSourceExternal = true;
            } else {
                try {
                    this.audioSource = new AudioFetcher(44100, 3);
                } catch (InitException e) {
                    this.audioSource = new AudioFallbackSource(44100, 3);
                    e.printStackTrace();
                }
                this.audioSourceExternal = false;
            }
        }

        // Direct, native-order buffers (4 bytes per float) for the GL attribute arrays, rewound to
        // 0 so drawing reads from the first value.
        vertexBuffer = ByteBuffer.allocateDirect(CUBE.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        vertexBuffer.put(CUBE).position(0);
        textureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        textureBuffer.put(TextureRotationUtil.TEXTURE_NO_ROTATION).position(0);
        // Flipped coordinates chosen by recordFrame when isVFlip is true; the plain
        // TEXTURE_NO_ROTATION buffer is used otherwise.
        float[] textureCords = TextureRotationUtil.getRotation(FrameData.NORMAL, false, true);
        rotatedTextureBuffer = ByteBuffer.allocateDirect(textureCords.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        rotatedTextureBuffer.put(textureCords).position(0);
    }

    public static final int SIZE_STRATEGY_GL_VIEW = 0;
    public static final int SIZE_STRATEGY_PREVIEW = 1;

    public MovieRecorder(File outputFile, int srcWidth, int srcHeight, int contentWidth, int contentHeight,
                         FrameData drawRotation, int bitrateMode, AudioFetcherBase audioSource, boolean videoOnly,
                         boolean sharedAudioMode, boolean mixerAudioMode, int recordSizeStrategy,
                         EglUtils.EglSurface sharedSurface) throws IOException {
        // Uses 2 audio channels, which startEncoders maps to a stereo AudioWriter.
        this(outputFile, srcWidth, srcHeight, contentWidth, contentHeight, drawRotation, bitrateMode, audioSource,
                videoOnly, sharedAudioMode, mixerAudioMode, 2, recordSizeStrategy, sharedSurface);
    }

    public MovieRecorder(File outputFile, int srcWidth, int srcHeight, int contentWidth, int contentHeight,
                         FrameData drawRotation, int bitrateMode, AudioFetcherBase audioSource, boolean videoOnly,
                         int audioChannelCount, int recordSizeStrategy, EglUtils.EglSurface eglSurface)
            throws IOException {
        // Both shared and mixer modes off, so the recorder uses the given source or creates its
        // own.
        this(outputFile, srcWidth, srcHeight, contentWidth, contentHeight, drawRotation, bitrateMode, audioSource,
                videoOnly, false, false, audioChannelCount, recordSizeStrategy, eglSurface);
    }

    @Override
    public void setFilter(GPUImageFilter filter) {
        filterRenderer.setFilter(filter);
    }

    @Override
    public File getOutputFile() {
        return outputFile;
    }

    @Override
    public void startRecord() {
        // notifyAll releases onEncoderReady if the worker is already waiting; if it is not yet
        // waiting, mStarted being true makes it skip the wait.
        synchronized (startLock) {
            mStarted = true;
            startLock.notifyAll();
        }
        filterRenderer.setEnabled(true);
        // In shared or mixer mode audio is hooked up later by onEncoderReady through AudioManager.
        if (sharedAudioMode || mixerAudioMode) {
            return;
        }

        // An external source is left for its owner to start.
        if (!this.audioSourceExternal) {
            this.audioSource.start();
        }
    }

    @Override
    public synchronized void stopRecord() {
        synchronized (startLock) {
            mStopRequested = true;
            startLock.notifyAll();
        }
        filterRenderer.setEnabled(false);
        // Dropping a pending START means the encoders are never created if the worker has not
        // reached them; STOP and QUIT then run in that order on the worker.
        handler.removeMessages(RecorderHandler.START);
        handler.sendEmptyMessage(RecorderHandler.STOP);
        handler.sendEmptyMessage(RecorderHandler.QUIT);
    }

    /**
     * Blocks until the worker's looper has quit, which happens after QUIT is handled.
     */
    public void waitForWorkThread() {
        if (workThread != null) {
            try {
                workThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public int getType() {
        return 1;
    }

    @Override
    public void invalidAllFrame() {

    }

    @Override
    public Semaphore recordFrame(int texId, long timestamp, boolean isVFlip) {
        FilterRenderer renderer = filterRenderer;
        if (renderer != null) {
            Logger.i(TAG, "MovieRecorder#onFrameAvailable");
            return renderer.drawFrame(texId, timestamp, vertexBuffer, isVFlip ? rotatedTextureBuffer : textureBuffer);
        }
        return null;
    }

    @Override
    public void onPause() {

    }


    @Override
    public void onOutputSizeChanged(int width, int height) {

    }


    @Override
    public Point getSize() {
        return new Point(mWidth, mHeight);
    }


    /**
     * Runs on the worker for START with a 5*1024*1024 = 5242880 bitrate; more than one channel
     * means stereo, else mono. On any failure the writer is released and a RuntimeException is
     * thrown on the worker thread.
     */
    private void startEncoders() {
        try {
            videoEncoder = new SurfaceEncoder(mWidth, mHeight, 5 * 1024 * 1024, bitrateMode);
            audioEncoder = new AudioWriter(44100, audioChannelCount > 1 ? 2 : 1);
            onEncoderReady();
        }  catch (Exception e) {
            movieWriter.release();
            Logger.e(TAG, "initEncoderTask exception occurred, " + e);
            throw new RuntimeException("create mediacode failed, " + e);
        }
    }

    private void stopEncoders() {
        Logger.i(TAG, "stopRecorderTask enter");
        // If start never happened, onEncoderReady has already discarded the encoders, so nothing
        // is torn down here.
        if (!mStarted) {
            return;
        }
        synchronized (startLock) {
            mStarted = false;
        }
        // Audio is detached along the same path it was attached: AudioManager, an owned source
        // that is released, or the listener on an external source.
        if (sharedAudioMode || mixerAudioMode) {
            if (audioEncoder != null) {
                AudioManager.getInstance().stopRecording(audioEncoder.asDataSink());
            }
        } else if (!this.audioSourceExternal) {
            this.audioSource.release();
            this.audioSource = null;
        } else if (audioEncoder != null) {
            this.audioSource.removeListener(audioEncoder.asDataSink());
        }
        filterRenderer.setEnabled(false);
        // The writer is released first so its thread stops and does its final drain before the
        // encoders are released below.
        if (movieWriter != null) {
            movieWriter.release();
            movieWriter = null;
        }
        if (audioEncoder != null) {
            audioEncoder.release();
            audioEncoder = null;
        }
        if (videoEncoder != null) {
            videoEncoder.release();
            videoEncoder = null;
        }
        filterRenderer = null;
        EglUtils.releaseSurface(eglSurface);
        Logger.i(TAG, "movieRecorder stop succeed!");
        // Announces a normal stop to EventBus listeners once everything is released.
        EventBus.getInstance().dispatchEvent(new VideoEncoder.StopEvent(VideoEncoder.StopReason.NORMAL));
    }

    /**
     * Runs on the worker and blocks until startRecord sets mStarted or stopRecord is called.
     */
    private void onEncoderReady() {
        synchronized (startLock) {
            // Waits once; after waking, mStarted alone decides between writing and teardown.
            if (!mStarted && !mStopRequested) {
                try {
                    Logger.i(TAG, "onEncoderReady: wait call startRecord");
                    startLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Stop won the race with start, so every encoder, the writer and an owned audio source
            // are released and nothing is muxed.
            if (!mStarted) {
                movieWriter.release();
                movieWriter = null;
                audioEncoder.release();
                audioEncoder = null;
                videoEncoder.release();
                videoEncoder = null;
                if (!this.audioSourceExternal && audioSource != null) {
                    audioSource.release();
                    audioSource = null;
                }
                return;
            }
        }
        // The encoder's input surface is attached to eglSurface so the renderer can draw into it.
        EglUtils.wrapSurface(videoEncoder.getInputSurface(), eglSurface);
        if (filterRenderer != null) {
            filterRenderer.setOutputSurface(videoEncoder.getInputSurface());
        }
        if (sharedAudioMode || mixerAudioMode) {
            if (audioEncoder != null) {
                AudioManager.getInstance().startRecording(audioEncoder.asDataSink());
            }
        } else if (audioSource != null) {
            // Flush after attaching so the encoder starts from fresh audio rather than data
            // buffered before recording.
            audioSource.addListener(audioEncoder.asDataSink());
            audioSource.flush();
        }
        // Video is always muxed; with videoOnly the audio encoder is still created and fed but
        // gets no track.
        movieWriter.addWriter(videoEncoder);
        if (!videoOnly) {
            movieWriter.addWriter(audioEncoder);
        }
        movieWriter.start();
    }

    /**
     * Handles START, STOP and QUIT one at a time on the worker looper, in the order they were
     * posted.
     */
    private class RecorderHandler extends Handler {
        private static final int START = 1;
        private static final int STOP = 2;
        private static final int QUIT = 3;

        private RecorderHandler(Looper looper) {
            super(looper);
        }

        public void start() {
            this.sendEmptyMessage(START);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START:
                    startEncoders();
                    break;
                case STOP:
                    stopEncoders();
                    break;
                case QUIT:
                    // Quitting the looper ends the worker thread, which is what waitForWorkThread
                    // joins on.
                    if (workThread != null) {
                        workThread.getLooper().quit();
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }

    }

    /**
     * Four clip-space corners of a full-screen quad, two floats each, in triangle-strip order.
     */
    static final float CUBE[] = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    final FloatBuffer vertexBuffer;
    final FloatBuffer textureBuffer;
    final FloatBuffer rotatedTextureBuffer;

}
