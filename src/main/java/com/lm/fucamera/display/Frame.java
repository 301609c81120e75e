/*
 * Describes an image by pixel format, size and rotation, readable either as a Bitmap or as a
 * FrameBuffer that holds raw YUV or RGB pixels with flip and rotation.
 */
package com.lm.fucamera.display;

import android.graphics.Bitmap;

import java.nio.Buffer;

public interface Frame {

    int getPixelFormat();

    Bitmap getBitmap();

    FrameBuffer getFrameBuffer();

    int getWidth();

    int getHeight();

    int getRotation();

    class FrameBuffer {
        /** buffer format */
        public static final int FORMAT_YUV = 0;
        public static final int FORMAT_RGB = 1;
        public int format;
        public boolean flipped;
        public int rotation;
        public int width;
        public int height;

        /** pixel data */
        public Buffer buffer;

        public FrameBuffer() {
        }

        /**
         * Format, flipped and buffer keep their defaults: FORMAT_YUV (0), false and null.
         */
        public FrameBuffer(int width, int height, int rotation) {
            this.width = width;
            this.height = height;
            this.rotation = rotation;
        }
    }
}
