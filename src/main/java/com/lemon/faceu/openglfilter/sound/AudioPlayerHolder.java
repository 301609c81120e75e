/*
 * Global slot for the active AudioPlayer; null until some code assigns it.
 */
package com.lemon.faceu.openglfilter.sound;

public class AudioPlayerHolder {
    public static AudioPlayer audioPlayer;
}
