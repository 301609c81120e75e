/*
 * Fixed description of one raw frame: its payload, a format code (FORMAT_NV21 or FORMAT_ARGB8888),
 * and width and height. Rotation in degrees and the mirror flag stay mutable and are applied by
 * CvDetector during conversion.
 */
package com.lm.facevision;

public abstract class PixelData<T> {
    public static final int FORMAT_NV21 = 0;
    public static final int FORMAT_ARGB8888 = 1;
    public final T data;
    public final int format;
    public final int width;
    public final int height;
    public int rotation;
    public boolean mirror;

    public PixelData(T data, int format, int width, int height) {
        this.data = data;
        this.format = format;
        this.width = width;
        this.height = height;
    }

    /**
     * Returns null when there is no payload.
     */
    public Class<?> getDataClass() {
        return data != null ? data.getClass() : null;
    }
}
