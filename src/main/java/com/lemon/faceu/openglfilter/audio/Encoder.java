/*
 * Contract for a codec feeding a MediaMuxer: read its output format, drain encoded samples,
 * release.
 */
package com.lemon.faceu.openglfilter.audio;

import android.media.MediaFormat;
import android.media.MediaMuxer;

public interface Encoder {
    MediaFormat getMediaFormat(MediaMuxer muxer);
    void drainData(MediaMuxer muxer, int muxerTrackIndex, boolean done);
    void release();
}
