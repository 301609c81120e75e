package com.draletro.beauty.webjs.event;

import com.lemon.faceu.sdk.event.Event;

/**
 * Posted when the server config changed the web entrances (new-user survey, H5 jump list), so the
 * camera screen refreshes its entrance button.
 */
public class H5EntranceEvent extends Event {
    public static final String ID = "H5EntranceDataOkEvent";

    public H5EntranceEvent() {
        super(ID);
    }
}
