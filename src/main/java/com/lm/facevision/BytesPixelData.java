package com.lm.facevision;

/**
 * Pixels held in a byte array, NV21 or ARGB8888: the one kind CvDetector.detectPixels takes.
 */
public class BytesPixelData extends PixelData<byte[]> {

    public BytesPixelData(byte[] data, int format, int width, int height) {
        super(data, format, width, height);
    }
}
