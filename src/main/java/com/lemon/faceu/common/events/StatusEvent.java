package com.lemon.faceu.common.events;

import com.lemon.faceu.sdk.event.Event;

/**
 * Sent when the message push connection changes status (0 no network, 1 network without a push
 * connection, 2 connected).
 */
public class StatusEvent extends Event {

    public static final String ID = "StatusEvent";

    public int status;

    public StatusEvent() {
        super(ID);
    }
}
