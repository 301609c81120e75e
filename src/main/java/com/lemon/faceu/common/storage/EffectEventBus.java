package com.lemon.faceu.common.storage;

import java.util.ArrayList;
import java.util.List;

/**
 * The listeners of an effect store, by the kind of change they asked for (EffectStorage.EVENT_*),
 * and their callback.
 */
public class EffectEventBus {

    /**
     * Told of a change to a stored effect: its type, its id and flags saying what changed
     * (EffectStorage.FLAG_*).
     */
    public interface EffectChangeListener {
        void onEffectChanged(int type, long effectId, long flags);
    }

    private final List<Integer> kinds = new ArrayList<>();
    private final List<EffectChangeListener> listeners = new ArrayList<>();

    /**
     * Adds listener for changes of this kind; adding the same pair again changes nothing.
     */
    public synchronized void addListener(int kind, EffectChangeListener listener) {
        for (int i = 0; i < listeners.size(); i++) {
            if (kinds.get(i) == kind && listeners.get(i) == listener) {
                return;
            }
        }
        kinds.add(kind);
        listeners.add(listener);
    }

    public synchronized void removeListener(int kind, EffectChangeListener listener) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (kinds.get(i) == kind && listeners.get(i) == listener) {
                kinds.remove(i);
                listeners.remove(i);
            }
        }
    }

    /**
     * Calls the listeners of this kind on the calling thread.
     */
    public void post(int kind, int type, long effectId, long flags) {
        List<EffectChangeListener> targets = new ArrayList<>();
        synchronized (this) {
            for (int i = 0; i < listeners.size(); i++) {
                if (kinds.get(i) == kind) {
                    targets.add(listeners.get(i));
                }
            }
        }
        for (EffectChangeListener listener : targets) {
            listener.onEffectChanged(type, effectId, flags);
        }
    }
}
