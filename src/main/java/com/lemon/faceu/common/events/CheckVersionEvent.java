package com.lemon.faceu.common.events;

import com.lemon.faceu.sdk.event.Event;

import org.json.JSONObject;

/**
 * Sent when the config check finds a newer app version: its version code and the update details
 * the server gave.
 */
public class CheckVersionEvent extends Event {

    public static final String ID = "CheckVersionEvent";

    public int version;
    public JSONObject updateInfo;

    public CheckVersionEvent() {
        super(ID);
    }
}
