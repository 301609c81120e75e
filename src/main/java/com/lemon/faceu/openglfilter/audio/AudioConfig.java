/*
 * Shared audio constants: sample rates in Hz, channel counts, and the two-byte sample width that
 * AudioWriter multiplies into its bytes-per-millisecond figure.
 */
package com.lemon.faceu.openglfilter.audio;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AudioConfig {

    @Retention(RetentionPolicy.SOURCE)
    public @interface SampleRate{}
    public static final int SAMPLE_RATE_16K = 16000;
    public static final int SAMPLE_RATE_8K = 8000;
    public static final int SAMPLE_RATE_44K = 44100;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ChannelConfig{}
    public static final int CHANNEL_MONO = 1;
    public static final int CHANNEL_STEREO = 2;

    public static final int BYTES_PER_SAMPLE = 2;

    public static final int MODE_TRIPLE = 3;

}
