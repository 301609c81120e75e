package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.Event;

/**
 * Sent when the main screen starts with the entry (launch case) already chosen.
 */
public class FinishChooseEntryEvent extends Event {

    public static final String ID = "FinishChooseEntryEvent";

    public FinishChooseEntryEvent() {
        super(ID);
    }
}
