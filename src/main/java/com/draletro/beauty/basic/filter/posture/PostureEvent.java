package com.draletro.beauty.basic.filter.posture;

/**
 * One event of the pose overlay: a key (such as "key_show_posture_image") and the value sent with
 * it, handed by the DataStore to the widgets that observe the key.
 */
public class PostureEvent {

    private final String key;
    private final Object value;

    public PostureEvent(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}
