package com.lemon.faceu.sdk.exception;

/**
 * A recording encoder could not be set up or run.
 */
public class EncoderException extends Exception {

    public EncoderException(String message) {
        super(message);
    }
}
