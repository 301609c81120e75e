/*
 * Keeps one process-wide table that maps each event id to an ordered listener list, with every
 * access guarded by a single static lock. Events are dispatched either on the calling thread or
 * posted to a given Looper's thread. A listener added twice is called twice, and removal drops
 * only its first occurrence.
 */
package com.lemon.faceu.sdk.event;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class EventBus {

    private static final String TAG = "FuCamEventBus";

    private static final Object sLock = new Object();
    private static final EventBus sInstance = new EventBus();

    public static EventBus getInstance() {
        return sInstance;
    }

    private EventBus() {}

    private Map<String, LinkedList<EventListener>> listenersById = new HashMap<>();

    public void addListener(String eventId, EventListener listener) {
        synchronized(sLock) {
            LinkedList<EventListener> listeners = listenersById.get(eventId);
            if(listeners == null) {
                listeners = new LinkedList<>();
                listenersById.put(eventId, listeners);
            }
            listeners.add(listener);
        }
    }

    public void removeListener(String eventId, EventListener listener) {
        synchronized(sLock) {
            LinkedList<EventListener> listeners = listenersById.get(eventId);
            if(listeners != null) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * Listeners run in registration order while sLock is held, so onEvent must not add or remove
     * listeners for the same id mid-iteration. An id with no list does nothing.
     */
    public void dispatchEvent(Event event) {
        synchronized(sLock) {
            String id = event.getId();
            LinkedList<EventListener> listeners = listenersById.get(id);
            if(listeners != null) {
                // 监听者返回true时停止分发
                Iterator<EventListener> iterator = listeners.iterator();
                while(iterator.hasNext() && !iterator.next().onEvent(event)) {}
            }
        }
    }

    /**
     * A new Handler is built on each call, so the dispatch and every listener call run later on
     * the looper's thread.
     */
    public void postEvent(final Event event, Looper looper) {
        Handler handler = new Handler(looper);
        handler.post(new Runnable() {
            @Override
            public void run() {
                dispatchEvent(event);
            }
        });
    }

}
