/*
 * Carries the string id that EventBus uses to choose listeners.
 */
package com.lemon.faceu.sdk.event;

public class Event {

    final String eventId;

    public Event(String eventId) {
        this.eventId = eventId;
    }

    public String getId() {
        return eventId;
    }

}
