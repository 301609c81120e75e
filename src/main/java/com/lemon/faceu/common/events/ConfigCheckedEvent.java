package com.lemon.faceu.common.events;

import com.lemon.faceu.sdk.event.Event;

/**
 * Sent when the account config check has stored what the server returned.
 */
public class ConfigCheckedEvent extends Event {

    public static final String ID = "ConfigCheckedEvent";

    public ConfigCheckedEvent() {
        super(ID);
    }
}
