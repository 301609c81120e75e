/*
 * Audio source contract: start, add or remove AudioDataSink listeners, release.
 */
package com.lemon.faceu.openglfilter.audio;

public interface FrameSource {
    void start();
    void addListener(AudioDataSink listener);

    void removeListener(AudioDataSink listener);

    void release();
}
