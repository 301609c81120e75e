package com.lemon.faceu.sdk.event;

/**
 * Receives the events of the ids it was added for. Returning true stops the dispatch.
 */
public abstract class EventListener {

    public abstract boolean onEvent(Event event);

}
