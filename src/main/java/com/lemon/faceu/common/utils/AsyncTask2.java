package com.lemon.faceu.common.utils;

import com.lemon.faceu.sdk.task.TaskExecutor;
import com.lemon.faceu.sdk.task.pool.ThreadPriority;

import h.b.aa;
import h.b.y;
import h.b.z;

/**
 * A background job with one result, as an observable: doInBackground runs off the main thread
 * once someone subscribes, and hands its result (or error) on with setResult or setError, from
 * any thread and at any later time.
 */
public abstract class AsyncTask2<T> {

    private z<T> emitter;

    public abstract void doInBackground();

    protected void setResult(T result) {
        emitter.cx(result);
    }

    protected void setError(Throwable error) {
        emitter.k(error);
    }

    public static <T> y<T> wrap(final AsyncTask2<T> task) {
        return y.a(new aa<T>() {
            @Override
            public void b(z<T> emitter) {
                task.emitter = emitter;
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            task.doInBackground();
                        } catch (RuntimeException e) {
                            task.setError(e);
                        }
                    }
                }, "async task", ThreadPriority.NORMAL);
            }
        });
    }
}
