/*
 * Callback that takes PCM chunks with a start time and bytes-per-millisecond rate.
 */
package com.lemon.faceu.openglfilter.audio;

public interface AudioDataSink {
    void writeData(byte[] data, int size, long presentationTimeUs, int bytesPerMS);
}
