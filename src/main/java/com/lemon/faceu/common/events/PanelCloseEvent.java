package com.lemon.faceu.common.events;

import com.lemon.faceu.sdk.event.Event;

/**
 * Sent when an effect panel is closed.
 */
public class PanelCloseEvent extends Event {

    public static final String ID = "PanelCloseEvent";

    public PanelCloseEvent() {
        super(ID);
    }
}
