package com.lemon.faceu.common.events;

import com.lemon.faceu.sdk.event.Event;

/**
 * Sent when a decorate page has become visible to the user.
 */
public class VisibleFragmentEvent extends Event {

    public static final String ID = "VisibleFragmentEvent";

    public VisibleFragmentEvent() {
        super(ID);
    }
}
