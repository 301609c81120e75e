package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.Event;

/**
 * Sent when the camera screen switches its controls between the dark and the light set.
 */
public class ThemeEvent extends Event {

    public static final String ID = "ThemeEvent";

    public boolean isDark;

    public ThemeEvent() {
        super(ID);
    }
}
