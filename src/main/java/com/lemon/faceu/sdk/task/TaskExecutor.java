package com.lemon.faceu.sdk.task;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.lemon.faceu.sdk.task.pool.ThreadPriority;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the app's background work: named tasks on pooled threads at a ThreadPriority, and named
 * handler threads that live for the whole process.
 */
public class TaskExecutor {

    private static final ExecutorService pool = Executors.newCachedThreadPool();
    private static final ExecutorService databaseQueue = Executors.newSingleThreadExecutor();
    private static final Map<String, Handler> handlers = new HashMap<>();
    private static Handler delayHandler;
    /** Runs of each task handed to execute() and not started yet. */
    private static final Map<Runnable, Integer> pending = new IdentityHashMap<>();

    public static void execute(final Runnable task, final String name, final ThreadPriority priority) {
        synchronized (pending) {
            Integer count = pending.get(task);
            pending.put(task, count == null ? 1 : count + 1);
        }
        Runnable named = new Runnable() {
            @Override
            public void run() {
                if (!take(task)) {
                    return;
                }
                Thread thread = Thread.currentThread();
                String oldName = thread.getName();
                thread.setName(name);
                android.os.Process.setThreadPriority(priority.osPriority);
                try {
                    task.run();
                } finally {
                    thread.setName(oldName);
                }
            }
        };
        (priority == ThreadPriority.DATABASE ? databaseQueue : pool).execute(named);
    }

    /**
     * Drops the runs of task handed to execute() that have not started yet.
     */
    public static void remove(Runnable task) {
        synchronized (pending) {
            pending.remove(task);
        }
    }

    private static boolean take(Runnable task) {
        synchronized (pending) {
            Integer count = pending.get(task);
            if (count == null) {
                return false;
            }
            if (count == 1) {
                pending.remove(task);
            } else {
                pending.put(task, count - 1);
            }
            return true;
        }
    }

    /** Hands the task to execute() after delayMs. */
    public static void executeDelayed(final Runnable task, final String name, final ThreadPriority priority,
                                      long delayMs) {
        getDelayHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                execute(task, name, priority);
            }
        }, delayMs);
    }

    /** The handler of the thread of this name, started on first use. */
    public static Handler getHandler(String name) {
        synchronized (handlers) {
            Handler handler = handlers.get(name);
            if (handler == null) {
                HandlerThread thread = new HandlerThread(name);
                thread.start();
                handler = new Handler(thread.getLooper());
                handlers.put(name, handler);
            }
            return handler;
        }
    }

    private static synchronized Handler getDelayHandler() {
        if (delayHandler == null) {
            delayHandler = getHandler("task_executor_delay");
        }
        return delayHandler;
    }
}
