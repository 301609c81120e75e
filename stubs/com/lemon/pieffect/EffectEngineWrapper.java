// Stand-in for the Java wrapper of the native effect engine (pieffect), which is not here. No
// engine is created: the engine pointer stays 0 and every call does nothing, so frames are shown
// without effects.
package com.lemon.pieffect;

import com.lemon.pi.IAudioEngine;

import java.nio.ByteBuffer;

/**
 * The effect engine: it loads effect packages from its resource folder, takes face-detection
 * results, and draws effects onto camera textures on the GL thread.
 */
public class EffectEngineWrapper {

    public static void setMaleMakeupEnabled(boolean enabled) {
    }

    public void init(String resourcePath, IAudioEngine audioEngine) {
    }

    /** The native engine, 0 when there is none. */
    public long getEnginePtr() {
        return 0;
    }

    public void load() {
    }

    public void unload() {
    }

    public void deinit() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void setDeviceOrientation(int degrees) {
    }

    public void setFrontCamera(boolean front) {
    }

    public void setCVResult(long resultHandle, long fittingHandle, int width, int height, int degrees, float timestamp) {
    }

    public void setCVBitmap(ByteBuffer pixels, int width, int height) {
    }

    public void drawFrame(int textureId, double timestamp, int width, int height, int orientation) {
    }

    public void drawFrame(int textureId, float[] transform, double timestamp, int width, int height, int orientation) {
    }

    public void setClientState(String state) {
    }

    public void restartSticker() {
    }

    public void setDuringRecording(boolean recording) {
    }

    public void setPercentage(String key, float value) {
    }

    public void setEffectEnabled(String path, boolean enabled) {
    }
}
