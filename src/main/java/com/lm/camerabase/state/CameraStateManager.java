package com.lm.camerabase.state;

import com.lm.camerabase.utils.LogUtils;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The state of the camera (closed, opening, opened, previewing, stopped, failed), as the camera
 * engine's events report it, and who is told when it changes. One per process.
 */
public class CameraStateManager {

    private static final String TAG = "CameraStateManager";

    public static final int STATE_CLOSED = 0;
    public static final int STATE_OPENING = 1;
    public static final int STATE_OPENED = 2;
    public static final int STATE_PREVIEWING = 3;
    public static final int STATE_STOPPED = 4;
    public static final int STATE_FAILED = 5;

    /**
     * Told of each change of state, on the thread that reports it.
     */
    public interface Listener {
        void onCameraStateChanged(int oldState, int newState);
    }

    private static final CameraStateManager INSTANCE = new CameraStateManager();

    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private volatile int state = STATE_CLOSED;

    public static CameraStateManager getInstance() {
        return INSTANCE;
    }

    public void addListener(Listener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * A state equal to the current one is no change, and nobody is told.
     */
    public void setState(int newState) {
        int oldState;
        synchronized (this) {
            oldState = state;
            if (oldState == newState) {
                return;
            }
            state = newState;
        }
        LogUtils.i(TAG, "camera state " + oldState + " -> " + newState);
        for (Listener listener : listeners) {
            listener.onCameraStateChanged(oldState, newState);
        }
    }
}
