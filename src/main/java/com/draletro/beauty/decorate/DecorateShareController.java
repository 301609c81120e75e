/*
 * Share controller contract: takes a result callback, shares through a sharer with token, cover,
 * description, watermark, mux type and duration, exposes title, bitmap and link, and confirms or
 * cancels.
 */
package com.draletro.beauty.decorate;

import android.graphics.Bitmap;

import com.lm.components.share.Sharer;

public interface DecorateShareController {

    void setShareCallback(ShareResultCallback callback);

    void shareWithOptions(Sharer sharer, String token, Bitmap cover, String desc, boolean hideWatermark, int muxType, int duration);

    String getShareTitle();

    Bitmap getShareBitmap();


    boolean isShareEnabled();

    String getShareLink();

    void cancel();

    boolean confirmShare(boolean success);

    void setSharing(boolean sharing);
}
