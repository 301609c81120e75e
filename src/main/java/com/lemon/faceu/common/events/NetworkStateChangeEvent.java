package com.lemon.faceu.common.events;

import com.lemon.faceu.sdk.event.Event;

/**
 * Sent when the network type changes; netType is the new type (2 for Wi-Fi).
 */
public class NetworkStateChangeEvent extends Event {

    public static final String ID = "NetworkStateChangeEvent";

    public int netType;

    public NetworkStateChangeEvent() {
        super(ID);
    }
}
