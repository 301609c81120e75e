package com.lm.camerabase.utils;

import android.graphics.Rect;
import android.opengl.Matrix;

/**
 * Size arithmetic of the preview: fitting one aspect ratio inside a size, and the texture matrix
 * that samples a crop of a frame.
 */
public class PreviewLayout {

    /**
     * A mutable width and height.
     */
    public static class Size2 {
        public int width;
        public int height;

        public Size2() {
        }

        public Size2(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public Size2(Size2 other) {
            this(other.width, other.height);
        }
    }

    public static float aspectRatio(int width, int height) {
        return (float) width / height;
    }

    /**
     * Writes into out the largest size of the given aspect ratio that fits inside width x height,
     * e.g. 1280x720 at 3:4 gives 540x720.
     */
    public static void fitSize(Size2 out, int width, int height, float aspectRatio) {
        if (aspectRatio(width, height) > aspectRatio) {
            out.height = height;
            out.width = (int) (height * aspectRatio);
        } else {
            out.width = width;
            out.height = (int) (width / aspectRatio);
        }
    }

    /**
     * The largest size with the aspect of contentWidth x contentHeight that fits inside
     * width x height.
     */
    public static Size2 computeSize(int width, int height, int contentWidth, int contentHeight) {
        Size2 size = new Size2();
        fitSize(size, width, height, aspectRatio(contentWidth, contentHeight));
        return size;
    }

    /**
     * Whether the two sizes have the same aspect ratio, to within 1%.
     */
    public static boolean isSameAspect(int width1, int height1, int width2, int height2) {
        return Math.abs(aspectRatio(width1, height1) / aspectRatio(width2, height2) - 1f) < 0.01f;
    }

    /**
     * Builds the matrix that maps the unit texture square onto rect inside a frame of the given
     * size (both in rotated orientation), then rotates and mirrors about the texture centre into
     * the frame's own orientation.
     */
    public static void buildTextureMatrix(float[] matrix, Size2 size, Rect rect, int rotation, boolean mirror) {
        float[] region = new float[16];
        Matrix.setIdentityM(region, 0);
        Matrix.translateM(region, 0, (float) rect.left / size.width, (float) rect.top / size.height, 0);
        Matrix.scaleM(region, 0, (float) rect.width() / size.width, (float) rect.height() / size.height, 1);

        float[] orientation = new float[16];
        Matrix.setIdentityM(orientation, 0);
        Matrix.translateM(orientation, 0, .5f, .5f, 0);
        Matrix.rotateM(orientation, 0, rotation, 0, 0, 1);
        if (!mirror) {
            Matrix.scaleM(orientation, 0, -1, 1, 1);
        }
        Matrix.translateM(orientation, 0, -.5f, -.5f, 0);

        Matrix.multiplyMM(matrix, 0, orientation, 0, region, 0);
    }
}
