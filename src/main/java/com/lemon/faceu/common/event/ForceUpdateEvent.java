package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.Event;

import org.json.JSONObject;

/**
 * Sent when the server asks for an app update; params holds its fields (power, picurl,
 * downloadurl, cleartoken) as the server sent them.
 */
public class ForceUpdateEvent extends Event {

    public static final String ID = "ForceUpdateEvent";

    public JSONObject params;

    public ForceUpdateEvent() {
        super(ID);
    }
}
