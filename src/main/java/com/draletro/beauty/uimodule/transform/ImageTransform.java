package com.draletro.beauty.uimodule.transform;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * The image loader's transformation for the pose pictures: option 2 mirrors the picture left to
 * right (the pose's flip button), option 3 shows it as it is.
 */
public class ImageTransform extends BitmapTransformation {

    private static final String ID = "com.draletro.beauty.uimodule.transform.ImageTransform";

    private static final int OPTION_MIRROR = 2;

    private final int option;

    public ImageTransform(int option) {
        this.option = option;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        if (option != OPTION_MIRROR) {
            return source;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(-1f, 1f);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    // Glide's caches tell the two options apart by these.
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update((ID + option).getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ImageTransform && ((ImageTransform) o).option == option;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + option;
    }
}
