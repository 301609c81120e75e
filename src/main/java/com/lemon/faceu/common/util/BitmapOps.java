package com.lemon.faceu.common.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * One pass of bitmap operations: turn, mirror, and scale to a target size whose sides are kept
 * to a multiple of an alignment (video encoders want multiples of 16).
 */
public class BitmapOps {

    /**
     * What apply does besides scaling: clockwise degrees to turn, whether to mirror (nonzero
     * mirrors left to right), and the multiple both output sides are rounded down to (1 or less
     * leaves them as they are).
     */
    public static class Options {
        final int rotation;
        final int mirror;
        final int alignment;

        public Options(int rotation, int mirror, int alignment) {
            this.rotation = rotation;
            this.mirror = mirror;
            this.alignment = alignment;
        }
    }

    /**
     * Returns a new bitmap turned and mirrored as options say and scaled to width x height; a
     * side of -1 follows the other one at the turned source's aspect ratio. With recycle the
     * source is recycled.
     */
    public static Bitmap apply(Bitmap source, Options options, int width, int height, boolean recycle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(options.rotation);
        if (options.mirror != 0) {
            matrix.postScale(-1, 1);
        }
        boolean turned = options.rotation % 180 != 0;
        int srcWidth = turned ? source.getHeight() : source.getWidth();
        int srcHeight = turned ? source.getWidth() : source.getHeight();
        if (width < 0) {
            width = Math.round((float) height * srcWidth / srcHeight);
        } else if (height < 0) {
            height = Math.round((float) width * srcHeight / srcWidth);
        }
        if (options.alignment > 1) {
            width = Math.max(options.alignment, width / options.alignment * options.alignment);
            height = Math.max(options.alignment, height / options.alignment * options.alignment);
        }
        matrix.postScale((float) width / srcWidth, (float) height / srcHeight);

        Bitmap result = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        if (recycle && result != source) {
            source.recycle();
        }
        return result;
    }
}
