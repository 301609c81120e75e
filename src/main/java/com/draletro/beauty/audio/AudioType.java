package com.draletro.beauty.audio;

/**
 * A category of the online background-music list: its id (sent with list requests), its name
 * and the URL prefix its songs' file paths are relative to.
 */
public class AudioType {

    private final int id;
    private final String name;
    private final String prefix;

    public AudioType(int id, String name, String prefix) {
        this.id = id;
        this.name = name;
        this.prefix = prefix;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrefix() {
        return prefix;
    }
}
