package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.Event;

/**
 * Sent once the main screen has been created.
 */
public class MainStartedEvent extends Event {

    public static final String ID = "MainStartedEvent";

    public MainStartedEvent() {
        super(ID);
    }
}
