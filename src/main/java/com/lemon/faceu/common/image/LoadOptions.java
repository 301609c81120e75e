package com.lemon.faceu.common.image;

import android.graphics.BitmapFactory;

/**
 * Options of a bitmap load.
 */
public class LoadOptions {

    /**
     * Lets the caller set the decode options (sample size, pixel format, ...) before the picture
     * is decoded.
     */
    public interface Callback {
        void onOptions(BitmapFactory.Options options);
    }
}
