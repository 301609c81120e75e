// Stand-in for the native audio decoder of the media library (libffmpeg-based, through JNI), which is not here: it decodes what javax.sound.sampled reads (PCM WAV, AIFF, AU); other files report a decode error.
package com.lemon.media;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * Decodes an audio file to 16-bit PCM frame by frame.
 */
public class AudioNativeDecoder {

    /** getNextAudioFrame's code for a frame that could not be decoded. */
    private static final int ERROR_DECODE = -1;

    private static final AtomicLong nextHandle = new AtomicLong(1);
    private static final Map<Long, Decoder> decoders = new ConcurrentHashMap<>();

    /** One open file: 16-bit stereo PCM at sampleRate, read from startUs on. */
    private static class Decoder {
        String path;
        int sampleRate;
        AudioInputStream in;
        long startUs;
        long bytesRead;
    }

    /** The handle of the file's decoder, 0 when the file cannot be decoded. */
    public static long createAudioDecoder(String path, int sampleRate) {
        Decoder decoder = new Decoder();
        decoder.path = path;
        decoder.sampleRate = sampleRate;
        long handle = nextHandle.getAndIncrement();
        decoders.put(handle, decoder);
        seekAudioToPositionUs(handle, 0);
        if (decoder.in == null) {
            decoders.remove(handle);
            return 0;
        }
        return handle;
    }

    /** 0 with a frame in info, 1 at the end of the stream, another value on an error. */
    public static int getNextAudioFrame(long handle, FrameInfo info) {
        Decoder decoder = decoders.get(handle);
        if (decoder == null || decoder.in == null) {
            return ERROR_DECODE;
        }
        try {
            if (info.data == null) {
                info.data = new byte[4096];
            }
            int read = decoder.in.read(info.data);
            if (read <= 0) {
                return 1;
            }
            info.len = read;
            info.pts = decoder.startUs + decoder.bytesRead * 1000000L / (decoder.sampleRate * 4L);
            decoder.bytesRead += read;
            return 0;
        } catch (Exception e) {
            return ERROR_DECODE;
        }
    }

    /** The kind of a getNextAudioFrame result: 0 frame, 1 end of stream, else an error. */
    public static int getLogicError(int result) {
        return result;
    }

    public static void seekAudioToPositionUs(long handle, long positionUs) {
        Decoder decoder = decoders.get(handle);
        if (decoder == null) {
            return;
        }
        releaseStream(decoder);
        try {
            AudioFormat pcm = new AudioFormat(decoder.sampleRate, 16, 2, true, false);
            decoder.in = AudioSystem.getAudioInputStream(pcm, AudioSystem.getAudioInputStream(new File(decoder.path)));
            decoder.in.skip(positionUs * decoder.sampleRate / 1000000L * 4L);
            decoder.startUs = positionUs;
            decoder.bytesRead = 0;
        } catch (Exception e) {
            decoder.in = null;
        }
    }

    public static void releaseAudioDecoder(long handle) {
        Decoder decoder = decoders.remove(handle);
        if (decoder != null) {
            releaseStream(decoder);
        }
    }

    private static void releaseStream(Decoder decoder) {
        try {
            if (decoder.in != null) {
                decoder.in.close();
            }
        } catch (Exception ignored) {
        }
    }
}
