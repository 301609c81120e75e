// Stand-in for the audio callback interface of the native effect engine's Java SDK (pieffect),
// which is not here. The engine calls it to play the sounds an effect carries.
package com.lemon.pi;

/**
 * Sound playback the effect engine asks of the app.
 */
public interface IAudioEngine {

    boolean start();

    void stop();

    int createAudioId(String audioPath);

    void setLoop(int audioId, boolean isLoop);

    void play(int audioId, float vol);

    void pause(int audioId);

    void resume(int audioId);

    void stop(int audioId);

    void destroyAudioId(int audioId);

    void autoPause();

    void autoResume();
}
