package com.draletro.beauty.uimodule.transform;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.b.a.h.g_2;

/**
 * The image loader's transformation for the pose pictures: option 2 mirrors the picture left to
 * right (the pose's flip button), option 3 shows it as it is.
 */
public class ImageTransform implements g_2.Transformation {

    private static final int OPTION_MIRROR = 2;

    private final int option;

    public ImageTransform(int option) {
        this.option = option;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        if (option != OPTION_MIRROR) {
            return source;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(-1f, 1f);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}
