package com.lemon.faceu.common.events;

import com.lemon.faceu.sdk.event.Event;

/**
 * Sent when the device compatibility settings were refreshed.
 */
public class CompatRefreshEvent extends Event {

    public static final String ID = "CompatRefreshEvent";

    public CompatRefreshEvent() {
        super(ID);
    }
}
