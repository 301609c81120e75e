package com.lemon.faceu.common.utils;

/**
 * Tells a picture's format from the first bytes of its data (its signature).
 */
public class ImageFormatUtils {

    public static final int FORMAT_UNKNOWN = 0;
    public static final int FORMAT_JPEG = 1;
    public static final int FORMAT_PNG = 2;
    public static final int FORMAT_GIF = 3;
    public static final int FORMAT_WEBP = 4;

    /**
     * One of the FORMAT_ codes; FORMAT_UNKNOWN for null, short or other data.
     */
    public static int getImageFormat(byte[] data) {
        if (data == null || data.length < 12) {
            return FORMAT_UNKNOWN;
        }
        if ((data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xD8 && (data[2] & 0xFF) == 0xFF) {
            return FORMAT_JPEG;
        }
        if ((data[0] & 0xFF) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') {
            return FORMAT_PNG;
        }
        if (data[0] == 'G' && data[1] == 'I' && data[2] == 'F' && data[3] == '8') {
            return FORMAT_GIF;
        }
        if (data[0] == 'R' && data[1] == 'I' && data[2] == 'F' && data[3] == 'F'
                && data[8] == 'W' && data[9] == 'E' && data[10] == 'B' && data[11] == 'P') {
            return FORMAT_WEBP;
        }
        return FORMAT_UNKNOWN;
    }
}
