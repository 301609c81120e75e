/*
 * Lets a camera pipeline use a Recorder as its FrameCache. Opening and closing the cache start and
 * stop recording, and each frame request becomes a recordFrame call whose semaphore goes back to
 * the caller. Every method except invalidAllFrame forwards straight to the recorder, which holds
 * all the state.
 */
package com.lemon.faceu.plugin.camera.render;

import com.lemon.faceu.openglfilter.audio.Recorder;
import com.lm.fucamera.cache.FrameCache;

import java.io.File;
import java.util.concurrent.Semaphore;

public class FilterAdapter implements FrameCache {
    private final Recorder recorder;

    public FilterAdapter(Recorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public File getCacheFile() {
        return recorder.getOutputFile();
    }

    @Override
    public void openCache() {
        recorder.startRecord();
    }

    @Override
    public void closeCache() {
        recorder.stopRecord();
    }

    @Override
    public Semaphore acquireSemaphore(int frameIndex, long time, boolean isLastFrame) {
        return recorder.recordFrame(frameIndex, time, isLastFrame);
    }

    @Override
    public void onOutputSizeChanged(int outputWidth, int outputHeight) {
        recorder.onOutputSizeChanged(outputWidth, outputHeight);
    }

    /**
     * A flush pauses the recorder rather than stopping it.
     */
    @Override
    public void flushCache() {
        recorder.onPause();
    }

    @Override
    public void invalidAllFrame() {

    }
}
