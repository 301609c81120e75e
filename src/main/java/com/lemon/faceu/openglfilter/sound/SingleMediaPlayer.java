package com.lemon.faceu.openglfilter.sound;

import android.media.MediaPlayer;
import android.net.Uri;

import com.lm.camerabase.app.AppContextHolder;
import com.lemon.faceu.sdk.utils.Logger;

import java.io.IOException;

/**
 * Wraps one Android MediaPlayer for a single Uri, creating it lazily on the first start and
 * destroying it on stop. start either opens a new player or restarts an existing one from position
 * zero, and the paused flag lets start restart a paused player. Looping is applied only when the
 * player is opened.
 */
public class SingleMediaPlayer {
    private static final String TAG = "f";

    private Uri uri;
    private boolean looping = false;
    private boolean paused = false;
    /**
     * Null until start opens the player, and again after stop or a failed open.
     */
    private MediaPlayer mediaPlayer = null;

    public SingleMediaPlayer(Uri uri) {
        this.uri = uri;
    }

    public void setUri(Uri uri) {
        if (this.uri != null && this.uri.equals(uri))
            return;

        this.uri = uri;
    }

    public void setLooping(boolean isLooping) {
        looping = isLooping;
    }

    public void start() {
        // Without a Uri start does nothing.
        if (uri == null)
            return;

        if (mediaPlayer != null) {
            // A player that is playing and not paused is left running; otherwise it is started and
            // rewound, so start always plays from the beginning.
            if (mediaPlayer.isPlaying() && !paused)
                return;
            mediaPlayer.start();
            mediaPlayer.seekTo(0);
            paused = false;
            return;
        }

        openPlayer();
    }

    /**
     * Releases the native player, so the next start opens a new one from the Uri.
     */
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void reset() {
        if (mediaPlayer != null)
            mediaPlayer.seekTo(0);
    }

    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            paused = true;
        }
    }

    /**
     * Does not clear paused, so a later start still rewinds.
     */
    public void resume() {
        if (mediaPlayer != null)
            mediaPlayer.start();
    }

    public void release() {
        stop();
    }

    public boolean isPlaying() {
        if (mediaPlayer != null)
            return mediaPlayer.isPlaying();
        return false;
    }

    private void openPlayer() {
        if (mediaPlayer != null)
            return;

        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(AppContextHolder.getContext(), this.uri);
            // prepare is synchronous and blocks the calling thread until the source is ready.
            mediaPlayer.prepare();
            mediaPlayer.setLooping(looping);
            mediaPlayer.start();
        } catch (IOException e) {
            Logger.e(TAG, "open audio failed, " + e.toString());
            // On failure the player is released and nulled so a later start tries to open again.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
