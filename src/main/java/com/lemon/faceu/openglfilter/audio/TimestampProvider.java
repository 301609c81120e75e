/*
 * Single-method source of a timestamp as a long value.
 */
package com.lemon.faceu.openglfilter.audio;

public interface TimestampProvider {
    long getTimestamp();
}
