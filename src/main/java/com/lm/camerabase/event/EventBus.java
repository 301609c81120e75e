/*
 * Delivers events to registered listeners on a thread other than the caller's. One bus instance
 * keeps a concurrent set of listeners. Its Publisher owns a low-priority HandlerThread: post
 * stamps each event with uptime and queues it there, and dispatch hands it to every listener in
 * turn before returning it to the PooledEvent pool.
 */
package com.lm.camerabase.event;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;

import java.util.concurrent.ConcurrentHashMap;

public class EventBus {

    /**
     * Created when the class is loaded, which also builds the Publisher and starts its thread.
     */
    private static EventBus INSTANCE = new EventBus();

    private static final Object sLock = new Object();

    /**
     * Used as a set: the keys are the listeners and every value is the same placeholder, so adding
     * one listener twice keeps a single entry.
     */
    private ConcurrentHashMap<EventListener, Object> listeners = new ConcurrentHashMap<>();
    private Object placeholder = new Object();

    private Publisher publisher = new Publisher(this);

    private EventBus() {

    }

    public static final EventBus getInstance() {
        return INSTANCE;
    }

    public void addListener(EventListener listener) {
        synchronized (sLock) {
            listeners.put(listener, placeholder);
        }
    }

    public void removeListener(EventListener listener) {
        synchronized (sLock) {
            listeners.remove(listener);
        }
    }

    public Publisher getPublisher() {
        return publisher;
    }

    public static class Publisher {

        private EventBus bus;
        private Handler handler;

        public Publisher(EventBus bus) {
            this.bus = bus;
            HandlerThread thread = new HandlerThread("FuCameraEventPublisher");
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
            handler = new Handler(thread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // Runs on the publisher thread, never on the thread that called post().
                    dispatch((PooledEvent) msg.obj);
                }
            };
        }

        public void post(PooledEvent event) {
            // 记录事件发生的时间.
            event.when = SystemClock.uptimeMillis();
            handler.obtainMessage(0, event).sendToTarget();
        }

        private void dispatch(PooledEvent event) {
            if (event == null) {
                return;
            }

            // The key view is weakly consistent, so a listener added or removed while dispatch
            // runs may or may not receive this event.
            for (EventListener listener : bus.listeners.keySet()) {
                listener.onEvent(event);
            }

            event.recycle();
        }
    }
}
