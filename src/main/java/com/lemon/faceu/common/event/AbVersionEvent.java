package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.Event;

/**
 * Sent when a server reply names the A/B test version the app is now in.
 */
public class AbVersionEvent extends Event {

    public static final String ID = "AbVersionEvent";

    public final String abVersion;

    public AbVersionEvent(String abVersion) {
        super(ID);
        this.abVersion = abVersion;
    }
}
