/*
 * Implements IAudioEngine as a singleton that forwards each per-id call to the AudioManager
 * singleton, passing ids through unchanged. The nested holder class makes the instance on first
 * getInstance call, relying on the JVM's lazy, thread-safe class initialization. start always
 * reports success and the no-argument stop does nothing.
 */
package com.lemon.faceu.openglfilter.sound;

import com.lemon.faceu.openglfilter.audio.AudioManager;
import com.lemon.pi.IAudioEngine;

public class AudioEngineImpl
        implements IAudioEngine {

    static class InstanceHolder {
        static final AudioEngineImpl INSTANCE = new AudioEngineImpl();
    }

    private AudioEngineImpl() {
    }

    public static AudioEngineImpl getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public boolean start() {
        return true;
    }

    @Override
    public void stop() {

    }

    @Override
    public int createAudioId(String audioPath) {
        return AudioManager.getInstance().createAudio(audioPath);
    }

    @Override
    public void setLoop(int audioId, boolean isLoop) {
        AudioManager.getInstance().setLoop(audioId, isLoop);
    }

    @Override
    public void play(int audioId, float vol) {
        AudioManager.getInstance().play(audioId, vol);
    }

    @Override
    public void pause(int audioId) {
        AudioManager.getInstance().pause(audioId);
    }

    @Override
    public void resume(int audioId) {
        AudioManager.getInstance().resume(audioId);
    }

    @Override
    public void stop(int audioId) {
        AudioManager.getInstance().stop(audioId);
    }

    @Override
    public void destroyAudioId(int audioId) {
        AudioManager.getInstance().destroyAudioId(audioId);
    }

    @Override
    public void autoPause() {
        AudioManager.getInstance().autoPause();
    }

    @Override
    public void autoResume() {
        AudioManager.getInstance().autoResume();
    }
}
