/*
 * Playback contract keyed by integer ids: load returns the id that all other per-id methods take.
 */
package com.lemon.faceu.openglfilter.sound;

import android.net.Uri;

public interface AudioPlayer {

    int load(Uri uri);

    void setLooping(int id, boolean isLooping);

    void startAll();

    void stopAll();

    void start(int id);

    void stop(int id);

    void reset(int id);

    void pause(int id);

    void resume(int id);

    void release(int id);

    boolean isPlaying(int id);

}
