package com.lemon.faceu.sdk.exception;

/**
 * Recording was refused before it started because the microphone is not available to the app.
 */
public class AudioUninitializedException extends AudioException {

    public AudioUninitializedException(String message) {
        super(message);
    }
}
