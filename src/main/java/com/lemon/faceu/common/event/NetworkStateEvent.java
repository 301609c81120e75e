package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.Event;

/**
 * Sent when the network state changes; state 0 means no network.
 */
public class NetworkStateEvent extends Event {

    public static final String ID = "NetworkStateEvent";

    public int state;

    public NetworkStateEvent() {
        super(ID);
    }
}
