package com.draletro.beauty.upload;

import android.graphics.Bitmap;

import com.draletro.beauty.datareport.manager.DataReporter;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects camera frames for image-quality study while collection is switched on (a debug switch,
 * off by default). A collected frame is only logged: this build has no upload server.
 */
public class CollectionUploader {

    private static final String TAG = "CollectionUploader";

    /** Collection is a debug switch; no setting turns it on in this build. */
    private static final boolean ENABLED = false;

    /**
     * Whether captures should hand their raw frame over for collection.
     */
    public static boolean isEnabled() {
        return ENABLED;
    }

    public static void upload(Bitmap bitmap) {
        if (!ENABLED || bitmap == null) {
            return;
        }
        Logger.i(TAG, "collect frame %dx%d", bitmap.getWidth(), bitmap.getHeight());
        Map<String, Integer> params = new HashMap<>();
        params.put("width", bitmap.getWidth());
        params.put("height", bitmap.getHeight());
        DataReporter.report("collection_frame", params);
    }
}
