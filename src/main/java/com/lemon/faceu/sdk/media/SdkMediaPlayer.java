package com.lemon.faceu.sdk.media;

import android.media.MediaPlayer;

import com.lemon.faceu.sdk.utils.Logger;

/**
 * The app's MediaPlayer: playback errors are logged, then handed to the given listener (or
 * none), which decides whether they are handled.
 */
public class SdkMediaPlayer extends MediaPlayer {

    static final String TAG = "SdkMediaPlayer";

    public SdkMediaPlayer(final MediaPlayer.OnErrorListener errorListener) {
        super();
        setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Logger.e(TAG, "media player error what:%d extra:%d", what, extra);
                return errorListener != null && errorListener.onError(mp, what, extra);
            }
        });
    }
}
