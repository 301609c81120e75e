package com.lemon.faceu.sdk.exception;

/**
 * The audio side of a recording failed.
 */
public class AudioException extends EncoderException {

    public AudioException(String message) {
        super(message);
    }
}
