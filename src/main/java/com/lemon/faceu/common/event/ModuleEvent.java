package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.Event;

/**
 * Event sent to the app's modules; ModuleEventHandler receives it.
 */
public class ModuleEvent extends Event {

    public static final String ID = "ModuleEvent";

    public ModuleEvent() {
        super(ID);
    }
}
