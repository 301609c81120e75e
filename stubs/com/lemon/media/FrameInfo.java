// Stand-in for the frame record of the native audio decoder (see AudioNativeDecoder), which is
// not here.
package com.lemon.media;

/**
 * One decoded PCM frame: the bytes, how many are used, and the presentation time in microseconds.
 */
public class FrameInfo {
    public byte[] data;
    public long len;
    public long pts;
}
