/*
 * Callback given to a share controller for each share result, completion or cancellation.
 */
package com.draletro.beauty.decorate;

import android.graphics.Bitmap;

import com.lm.components.share.Sharer;

public interface ShareResultCallback {
    void onShareResult(Sharer sharer, String filePath, String imagePath, Bitmap muxBitmap);

    void onShareComplete();

    void cancel();


}
