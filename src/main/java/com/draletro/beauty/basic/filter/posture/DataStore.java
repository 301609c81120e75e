package com.draletro.beauty.basic.filter.posture;

import android.arch.lifecycle.Observer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The pose overlay's event store: widgets observe keys, and each value posted under a key reaches
 * them as a PostureEvent. The last value of each key is kept, so an observer that asks for it gets
 * it at once when it starts observing.
 */
public class DataStore {

    private final Map<String, List<Observer>> observers = new HashMap<>();
    private final Map<String, PostureEvent> lastEvents = new HashMap<>();

    /**
     * With receiveLast, the value last posted under the key (if any) is handed over at once.
     */
    @SuppressWarnings("unchecked")
    public void observe(String key, Observer observer, boolean receiveLast) {
        List<Observer> list = observers.get(key);
        if (list == null) {
            list = new ArrayList<>();
            observers.put(key, list);
        }
        if (!list.contains(observer)) {
            list.add(observer);
        }
        PostureEvent last = lastEvents.get(key);
        if (receiveLast && last != null) {
            observer.onChanged(last);
        }
    }

    /**
     * Stops the observer getting the key's events; a null key stops all of them.
     */
    public void removeObserver(Observer observer, String key) {
        if (key != null) {
            List<Observer> list = observers.get(key);
            if (list != null) {
                list.remove(observer);
            }
            return;
        }
        for (List<Observer> list : observers.values()) {
            list.remove(observer);
        }
    }

    /**
     * Keeps the value as the key's last and hands it to the key's observers, in the order they
     * started observing.
     */
    @SuppressWarnings("unchecked")
    public void post(String key, Object value) {
        PostureEvent event = new PostureEvent(key, value);
        lastEvents.put(key, event);
        List<Observer> list = observers.get(key);
        if (list == null) {
            return;
        }
        for (Observer observer : new ArrayList<>(list)) {
            observer.onChanged(event);
        }
    }
}
