/*
 * Contract for a recorder fed with GL textures: start, stop and pause it, set a GPUImageFilter,
 * and submit timestamped frames through recordFrame, which returns a Semaphore.
 */
package com.lemon.faceu.openglfilter.audio;

import com.lemon.faceu.openglfilter.gpuimage.base.GPUImageFilter;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.Semaphore;

public interface Recorder{

    File getOutputFile();

    void onOutputSizeChanged(int mOutputWidth, int mOutputHeight);

    void setFilter(GPUImageFilter filter);

    void startRecord();

    void stopRecord();

    void onPause();

    int getType();

    Semaphore recordFrame(int inputTexture, long tempTimeNs, boolean flipVertical);

    void invalidAllFrame();

    @Retention(RetentionPolicy.SOURCE)
    @interface RecordState{}

    /**
     * Values for the RecordState annotation, which is kept only in source.
     */
    int STATE_STOPPED = 1;
    int STATE_RECORDING = 2;
    int STATE_PAUSED = 3;
}
