package com.lemon.faceu.common.utils;

import com.lemon.faceu.sdk.task.TaskExecutor;
import com.lemon.faceu.sdk.task.pool.ThreadPriority;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * A background job with one result, as an observable: doInBackground runs off the main thread
 * once someone subscribes, and hands its result (or error) on with setResult or setError, from
 * any thread and at any later time.
 */
public abstract class AsyncTask2<T> {

    private ObservableEmitter<T> emitter;

    public abstract void doInBackground();

    protected void setResult(T result) {
        emitter.onNext(result);
    }

    protected void setError(Throwable error) {
        emitter.onError(error);
    }

    public static <T> Observable<T> wrap(final AsyncTask2<T> task) {
        return Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> emitter) {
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
