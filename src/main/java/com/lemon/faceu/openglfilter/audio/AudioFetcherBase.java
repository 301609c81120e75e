/*
 * Supplies empty FrameSource methods and an empty flush, which AudioFetcher overrides with real
 * recording behavior.
 */
package com.lemon.faceu.openglfilter.audio;

public class AudioFetcherBase implements FrameSource {

    @Override
    public void addListener(AudioDataSink listener) {

    }

    @Override
    public void removeListener(AudioDataSink listener) {

    }

    @Override
    public void start() {

    }

    @Override
    public void release() {

    }

    public void flush() {

    }
}
