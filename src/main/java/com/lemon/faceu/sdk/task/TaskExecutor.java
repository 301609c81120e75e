package com.lemon.faceu.sdk.task;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.lemon.faceu.sdk.task.pool.ThreadPriority;

import java.util.HashMap;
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

    public static void execute(final Runnable task, final String name, final ThreadPriority priority) {
        Runnable named = new Runnable() {
            @Override
            public void run() {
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
