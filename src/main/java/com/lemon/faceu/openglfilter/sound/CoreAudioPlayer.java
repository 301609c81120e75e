/*
 * Adapts the AudioPlayer interface onto the AudioManager singleton, forwarding ids unchanged. load
 * passes only the Uri's path, so it works for file paths and not content Uris. startAll and
 * stopAll do nothing here.
 */
package com.lemon.faceu.openglfilter.sound;

import android.net.Uri;

import com.lemon.faceu.openglfilter.audio.AudioManager;

public class CoreAudioPlayer implements AudioPlayer {

    @Override
    public int load(Uri uri) {
        return AudioManager.getInstance().createAudio(uri.getPath());
    }

    @Override
    public void startAll() {

    }

    @Override
    public void stopAll() {

    }

    @Override
    public void start(int id) {
        // Plays with volume argument 0, as reset does.
        AudioManager.getInstance().play(id, 0);
    }

    @Override
    public void stop(int id) {
        AudioManager.getInstance().stop(id);
    }

    @Override
    public void reset(int id) {
        AudioManager.getInstance().play(id, 0);
    }

    @Override
    public void pause(int id) {
        AudioManager.getInstance().pause(id);
    }

    @Override
    public void resume(int id) {
        AudioManager.getInstance().resume(id);
    }

    @Override
    public void release(int id) {
        AudioManager.getInstance().destroyAudioId(id);
    }

    @Override
    public boolean isPlaying(int id) {
        return AudioManager.getInstance().isPlaying(id);
    }

    @Override
    public void setLooping(int audioId, boolean isLooping) {
        AudioManager.getInstance().setLoop(audioId, isLooping);
    }
}
