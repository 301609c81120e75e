package com.lemon.faceu.sdk.exception;

/**
 * An audio source could not be initialised, e.g. the AudioRecord did not start.
 */
public class InitException extends AudioException {

    public InitException(String message) {
        super(message);
    }
}
