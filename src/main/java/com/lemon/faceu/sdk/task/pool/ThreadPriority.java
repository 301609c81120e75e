package com.lemon.faceu.sdk.task.pool;

/**
 * What kind of work a background task is, and so the thread that runs it: DATABASE tasks run one
 * after another on one thread, the others on pooled threads of the given priority.
 */
public enum ThreadPriority {
    HIGH(android.os.Process.THREAD_PRIORITY_DEFAULT),
    NORMAL(android.os.Process.THREAD_PRIORITY_BACKGROUND),
    LOW(android.os.Process.THREAD_PRIORITY_LOWEST),
    IO(android.os.Process.THREAD_PRIORITY_BACKGROUND),
    DATABASE(android.os.Process.THREAD_PRIORITY_BACKGROUND);

    public final int osPriority;

    ThreadPriority(int osPriority) {
        this.osPriority = osPriority;
    }
}
