/*
 * Records filtered textures into a movie whose frame size is cropped to a maximum aspect ratio and
 * rounded for the encoder. Frames are throttled to frameRate on arrival but stamped a fixed delay
 * apart, so output timing does not follow capture timing. Teardown is queued to the handler thread
 * as STOP then QUIT. recordFrame runs on the caller's thread and reads renderer once, because
 * stopEncoding may null it.
 */
package com.lemon.faceu.openglfilter.audio;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.lemon.faceu.openglfilter.common.FilterCompat;
import com.lemon.faceu.openglfilter.gpuimage.base.GPUImageFilter;
import com.lemon.faceu.openglfilter.gpuimage.util.TextureRotationUtil;
import com.lemon.faceu.openglfilter.renderer.FilterRenderer;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.camerabase.common.FrameData;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.concurrent.Semaphore;

/**
 * Renders frames through FilterRenderer into a SurfaceEncoder and MovieWriter. Encoder setup runs
 * on its own handler thread and blocks there until startRecord() or stopRecord().
 */
public class GifRecorder implements Recorder{

    static final String TAG = "GifRecoder";
    private HandlerThread mHandlerThread;
    private RecordHandler handler;

    /**
     * Set by startRecord or stopRecord under lock; it releases or skips the wait in
     * onEncoderReady.
     */
    boolean mStarted = false;
    File outputFile;
    MovieWriter muxer;
    SurfaceEncoder encoder;
    FilterRenderer renderer;
    private final Object lock = new Object();
    private static final int MSG_START = 1;
    private static final int MSG_STOP = 2;
    private static final int MSG_QUIT = 3;

    // frames always accepted before frame rate throttling applies
    static final int MIN_RECORDED_FRAMES = 2;
    static final long NANOS_PER_MILLI = 1000000L;
    final static float[] CUBE = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f
    };

    final FloatBuffer cubeBuffer;
    final FloatBuffer textureBuffer;
    final FloatBuffer flippedTextureBuffer;
    private int mHeight;
    private int mWidth;
    int frameRate;
    /**
     * Minimum spacing between accepted frames; frameDurationNs is the time each accepted frame
     * takes in the output.
     */
    long frameIntervalNs;
    long frameDurationNs;
    long presentationTimeNs;
    long lastFrameTimeNs;
    int frameCount;

    public GifRecorder(File outputFile, int height, int width, int maxFrameWidth, int maxFrameHeight, FrameData rotation, int delay, int frameRate) throws IOException {
        this.outputFile = outputFile;
        Logger.d(TAG, "outputFile: " + this.outputFile.getAbsolutePath());
        this.muxer = new MovieWriter(this.outputFile);

        this.frameRate = frameRate;
        // Integer milliseconds per frame: the default 5 fps gives 200 ms, or 200,000,000 ns; a
        // frameRate above 1000 gives 0, so throttling never drops a frame with a non-decreasing
        // time.
        this.frameIntervalNs = (1000 / frameRate) * NANOS_PER_MILLI;
        // With the defaults, frames accepted at least 200 ms apart are stamped 100 ms apart.
        this.frameDurationNs = delay > 0 ? delay * NANOS_PER_MILLI : frameIntervalNs;

        // Height and width are swapped unless the rotation is 90 or 270.
        if (rotation != FrameData.ROTATION_90 && rotation != FrameData.ROTATION_270){
            int tmp = height;
            height = width;
            width = tmp;
        }

        // Crops to the max frame's aspect ratio by shrinking one side, without scaling to the max:
        // height 720 and width 1280 against 480 × 480 give fitHeight true and width 480 × 720 /
        // 480 = 720, so 720 × 720.
        boolean fitHeight = (maxFrameHeight * 1.0f / maxFrameWidth) > (height * 1.0f / width);
        if (fitHeight){
            width = (int)(maxFrameWidth * height  * 1.0f / maxFrameHeight) ;
        } else {
            height = (int)(maxFrameHeight * width  * 1.0f / maxFrameWidth) ;
        }

        mWidth = width;
        mHeight = height;

        // Rounded down to even, and to a multiple of 16 when FilterCompat asks for it: 730 becomes
        // 720.
        mWidth = mWidth & ~1;
        mHeight = mHeight & ~1;
        if (FilterCompat.useMultipleOf16){
            mWidth = mWidth & ~0xf;
            mHeight = mHeight & ~0xf;
        }

        // Encoder creation is queued now and runs on this thread while the rest of the constructor
        // goes on.
        mHandlerThread = new HandlerThread("async_gif_recorder_init");
        mHandlerThread.start();
        handler = new RecordHandler(mHandlerThread.getLooper());
        handler.start();

        renderer = new FilterRenderer();
        renderer.setSize(mWidth, mHeight);

        cubeBuffer = ByteBuffer.allocateDirect(CUBE.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        cubeBuffer.put(CUBE).position(0);

        textureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        textureBuffer.put(TextureRotationUtil.TEXTURE_NO_ROTATION).position(0);

        float[] flippedTextureCoords = TextureRotationUtil.getRotation(FrameData.NORMAL, false, true);
        flippedTextureBuffer = ByteBuffer.allocateDirect(flippedTextureCoords.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        flippedTextureBuffer.put(flippedTextureCoords).position(0);
    }

    /**
     * Defaults: a 480 × 480 aspect cap, 100 ms per output frame, and 5 captured frames per second.
     */
    public GifRecorder(File outFile, int height, int width, FrameData rotation) throws IOException {
        this(outFile, height, width, 480, 480, rotation, 100, 5);
    }

    @Override
    public File getOutputFile() {
        return outputFile;
    }

    @Override
    public void setFilter(GPUImageFilter filter) {
        renderer.setFilter(filter);
    }

    @Override
    public void startRecord(){
        synchronized (lock){
            mStarted = true;
            lock.notifyAll();
        }

        renderer.setEnabled(true);
        // Resets throttling and timing, so the next two frames are always taken and the first is
        // stamped frameDurationNs.
        this.lastFrameTimeNs = -1;
        presentationTimeNs = 0;
        frameCount = 0;
    }

    @Override
    public synchronized void stopRecord(){

        renderer.setEnabled(false);
        synchronized (lock){
            // Wakes a setup still waiting for startRecord(), so STOP can release what it created.
            mStarted = true;
            lock.notifyAll();
        }
        // A START that has not begun is dropped, then STOP and QUIT run in that order on the
        // handler thread, after any setup already in progress.
        handler.removeMessages(MSG_START);
        handler.sendEmptyMessage(MSG_STOP);
        handler.sendEmptyMessage(MSG_QUIT);
    }

    @Override
    public void onOutputSizeChanged(int mOutputWidth, int mOutputHeight) {

    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public Semaphore recordFrame(int inputTexture, long tempTimeNs, boolean flipVertical) {

        // After two accepted frames, a frame closer than frameIntervalNs to the last accepted one
        // is dropped: with 200 ms spacing, frames at 0, 50, 100 and 250 ms keep 0, 50 and 250.
        if (frameCount >= MIN_RECORDED_FRAMES && lastFrameTimeNs != -1 && tempTimeNs - lastFrameTimeNs < frameIntervalNs)
            return null;

        lastFrameTimeNs = tempTimeNs;

        // Accepted frames are stamped frameDurationNs apart whatever their capture time.
        presentationTimeNs += frameDurationNs;

        frameCount++;
        // Read once because stopEncoding on the handler thread may set renderer to null; null is
        // also returned for dropped frames.
        FilterRenderer currentRenderer = renderer;
        if (currentRenderer != null)
            return currentRenderer.drawFrame(inputTexture, presentationTimeNs, cubeBuffer, flipVertical ? flippedTextureBuffer : textureBuffer);

        return null;
    }

    @Override
    public void invalidAllFrame() {

    }

    /**
     * init encoder
     */
    private void initEncoder(){

        try {
            Logger.i(TAG, "record video, width: %d, height: %d", mWidth, mHeight);

            encoder = new SurfaceEncoder(
                    mWidth, mHeight, 5242880, frameRate
            );
            onEncoderReady();
        } catch (Exception e){
            // On failure the muxer is released and the exception is rethrown on the handler
            // thread.
            muxer.release();
            throw new RuntimeException("create mediacode failed, " + e);
        }
    }

    /**
     * start encode
     */
    private void onEncoderReady() {

        synchronized (lock){
            // Waits once, only if mStarted is still false; an interrupt is printed and setup
            // continues.
            if (!mStarted){
                try {
                    Logger.i(TAG, "onEncoderReady: wait call startRecord");
                    lock.wait();
                } catch (InterruptedException e){
                    e.printStackTrace();
                }
            }
        }
        // The encoder's input surface becomes the renderer's output, and the encoder is registered
        // with the muxer before the muxer starts.
        EglUtils.wrapSurface(encoder.getInputSurface(), EglUtils.EglSurface.GIF);
        if (renderer != null)
            renderer.setOutputSurface(encoder.getInputSurface());

        muxer.addWriter(encoder);
        muxer.start();
    }

    /**
     * stop encode
     */
    private void stopEncoding() {

        // Does nothing unless startRecord() or stopRecord() has marked the recorder started.
        if (!mStarted)
            return;

        synchronized (lock){
            mStarted = false;
        }

        // The renderer is dropped first, so recordFrame stops drawing before the muxer, encoder
        // and EGL surface are released.
        if (renderer != null){
            renderer.setEnabled(false);
            renderer = null;
        }

        if (muxer != null) {
            muxer.release();
            muxer = null;
        }

        if (encoder != null) {
            encoder.release();
            encoder = null;
        }

        EglUtils.releaseSurface(EglUtils.EglSurface.GIF);
        Logger.i(TAG, "movieRecorder stop succeed!");
    }

    @Override
    public void onPause() {

    }

    private class RecordHandler extends Handler{

        private RecordHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            // Messages run one at a time on this looper, so STOP follows any START already
            // running, and QUIT ends the thread last.
            switch (msg.what){
                case MSG_START:
                    initEncoder();
                    break;
                case MSG_STOP:
                    stopEncoding();
                    break;
                case MSG_QUIT:
                    if (mHandlerThread != null)
                        mHandlerThread.getLooper().quit();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }

        public void start() {
            sendEmptyMessage(MSG_START);
        }
    }
}
