package com.lemon.media;

import com.lemon.faceu.sdk.utils.Logger;

/**
 * Loads the native media libraries (decoding, encoding, FFmpeg) the recorders and players call
 * into. A library that is not present is logged and skipped, so the app still starts; the media
 * calls that need it then fail on their own.
 */
public class LmMediaLibrary {

    private static final String TAG = "LmMediaLibrary";

    static final String[] LIBRARIES = {"ffmpeg", "lmmedia"};

    public static void loadAllMediaLibrary() {
        for (String library : LIBRARIES) {
            try {
                System.loadLibrary(library);
            } catch (UnsatisfiedLinkError e) {
                Logger.e(TAG, "load library " + library + " failed", e);
            }
        }
    }
}
