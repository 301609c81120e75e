package com.lemon.faceu.common.env;

import com.lemon.framework.lifecycle.AppStateObserver;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells listeners when the app goes to the background (its last activity stops) and when it comes
 * back to the foreground, from the activities' lifecycle (AppStateObserver). One per process; it
 * starts watching when the first listener is added.
 */
public class AppStateManager {

    /**
     * Called on the main thread.
     */
    public interface AppStateListener {
        void onAppPaused();

        void onAppResumed();
    }

    private static final AppStateManager INSTANCE = new AppStateManager();

    private final CopyOnWriteArrayList<AppStateListener> listeners = new CopyOnWriteArrayList<>();

    private final AppStateObserver observer = new AppStateObserver() {
        @Override
        protected void onCheckCount(int count) {
            // The first count is the launch itself; later ones are returns from the background.
            if (count > 1) {
                for (AppStateListener listener : listeners) {
                    listener.onAppResumed();
                }
            }
        }

        @Override
        protected void onBackground() {
            for (AppStateListener listener : listeners) {
                listener.onAppPaused();
            }
        }
    };

    public static AppStateManager getInstance() {
        return INSTANCE;
    }

    public void addListener(AppStateListener listener) {
        observer.start();
        listeners.addIfAbsent(listener);
    }

    public void removeListener(AppStateListener listener) {
        listeners.remove(listener);
    }
}
