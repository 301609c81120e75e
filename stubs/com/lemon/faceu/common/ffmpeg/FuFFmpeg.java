// Stand-in for the FFmpeg recorder and scaler of the app's native media library (JNI), which is
// not here. No context or recorder can be made: the create calls return 0, which the callers
// treat as failure, and the rest do nothing.
package com.lemon.faceu.common.ffmpeg;

import java.nio.ByteBuffer;

/**
 * Scales RGBA frames (swscale) and writes video and audio into an mp4 (FFmpeg muxer).
 */
public class FuFFmpeg {

    public static long createSwsContext(int srcWidth, int srcHeight, int srcFormat, int dstWidth, int dstHeight, int flags) {
        return 0;
    }

    public static void swsScale(long context, ByteBuffer src, int srcStride, int srcSliceY, int srcSliceHeight,
                                ByteBuffer dst, int dstWidth, int dstHeight, int dstStride) {
    }

    public static void releaseSwsContext(long context) {
    }

    public static long createRecorder(String path, int frameRate, int bitRate, int width, int height,
                                      int sampleRate, int bytesPerSample, int mode) {
        return 0;
    }

    public static void recordVideo(long recorder, ByteBuffer frame, int format, long timestamp) {
    }

    public static void recordAudio(long recorder, ByteBuffer samples, int length) {
    }

    public static void releaseRecorder(long recorder) {
    }
}
