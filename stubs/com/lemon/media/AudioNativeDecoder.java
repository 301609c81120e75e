// Stand-in for the native audio decoder of the media library (libffmpeg-based, through JNI), which
// is not here. No frame can be decoded: every read reports a decode error.
package com.lemon.media;

/**
 * Decodes an audio file to 16-bit PCM frame by frame.
 */
public class AudioNativeDecoder {

    /** getNextAudioFrame's code for a frame that could not be decoded. */
    private static final int ERROR_DECODE = -1;

    public static long createAudioDecoder(String path, int sampleRate) {
        return 0;
    }

    /** 0 with a frame in info, 1 at the end of the stream, another value on an error. */
    public static int getNextAudioFrame(long handle, FrameInfo info) {
        return ERROR_DECODE;
    }

    /** The kind of a getNextAudioFrame result: 0 frame, 1 end of stream, else an error. */
    public static int getLogicError(int result) {
        return result;
    }

    public static void seekAudioToPositionUs(long handle, long positionUs) {
    }

    public static void releaseAudioDecoder(long handle) {
    }
}
