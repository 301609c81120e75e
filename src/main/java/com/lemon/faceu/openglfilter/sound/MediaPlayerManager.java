/*
 * Implements AudioPlayer by keeping one SingleMediaPlayer per id in a sparse array. load registers
 * a player without opening it; per-id calls look the player up and silently ignore unknown ids,
 * while isPlaying reports false for them. release stops the player and drops its id, and ids are
 * never reused.
 */
package com.lemon.faceu.openglfilter.sound;

import android.net.Uri;
import android.util.SparseArray;

public class MediaPlayerManager implements AudioPlayer {
    private static final String TAG = "e";

    SparseArray<SingleMediaPlayer> players;
    /**
     * Static, so ids are unique across all instances; the first load returns 10001.
     */
    private static int nextId = 10000;

    public MediaPlayerManager() {
        players = new SparseArray<>();
    }

    @Override
    public int load(Uri uri) {
        SingleMediaPlayer player = new SingleMediaPlayer(uri);
        int id = ++nextId;
        players.put(id, player);
        return id;
    }

    @Override
    public void setLooping(int id, boolean isLooping) {
        SingleMediaPlayer player = players.get(id);
        if (player != null)
            player.setLooping(isLooping);
    }

    @Override
    public void start(int id) {
        SingleMediaPlayer player = players.get(id);
        if (player != null)
            player.start();
    }

    @Override
    public void stop(int id) {
        SingleMediaPlayer player = players.get(id);
        if (player != null)
            player.stop();
    }

    @Override
    public void reset(int id) {
        SingleMediaPlayer player = players.get(id);
        if (player != null)
            player.reset();
    }

    @Override
    public void pause(int id) {
        SingleMediaPlayer player = players.get(id);
        if (player != null)
            player.pause();
    }

    @Override
    public void resume(int id) {
        SingleMediaPlayer player = players.get(id);
        if (player != null)
            player.resume();
    }

    @Override
    public void release(int id) {
        SingleMediaPlayer player = players.get(id);
        if (player != null) {
            player.release();
            // Removing the entry makes later calls with this id no-ops.
            players.remove(id);
        }
    }

    @Override
    public boolean isPlaying(int id) {
        SingleMediaPlayer player = players.get(id);
        if (player != null)
            return player.isPlaying();
        return false;
    }

    @Override
    public void startAll() {
        // An empty map returns early; the loops also drop any null entries they meet.
        if (players.size() <= 0)
            return;
        for (int i = 0; i < players.size(); i++) {
            SingleMediaPlayer player = players.valueAt(i);
            if (player != null)
                player.start();
            else
                players.removeAt(i);
        }
    }

    @Override
    public void stopAll() {
        if (players.size() <= 0)
            return;
        for (int i = 0; i < players.size(); i++) {
            SingleMediaPlayer player = players.valueAt(i);
            if (player != null)
                player.stop();
            else
                players.removeAt(i);
        }
    }
}
