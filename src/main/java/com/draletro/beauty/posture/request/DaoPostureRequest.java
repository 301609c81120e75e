/*
 * Loads posture data from the local database on a background IO task, then hands over to the next
 * link, with itself as that link's callback. A database hit is delivered at once and cached. When
 * the next link answers, its result is passed on only if the database had nothing; otherwise it is
 * ignored. Later attachCallback calls are served from the cache once a result is loaded.
 * Synchronized methods, volatile flags and the background thread share this state.
 */
package com.draletro.beauty.posture.request;

import com.lemon.faceu.sdk.task.TaskExecutor;
import com.lemon.faceu.sdk.task.pool.ThreadPriority;
import com.draletro.beauty.posture.Posture;
import com.draletro.beauty.posture.PostureCallback;
import com.draletro.beauty.posture.PostureManager;
import com.draletro.beauty.posture.db.PostureDao;

/**
 * 从本地数据库读取拍同款资源
 */
public class DaoPostureRequest extends BasePostureRequest {

    public static final String THREAD_NAME = "dao_runnable";

    /**
     * loading blocks a second start while a query or the next link is pending; loaded switches
     * attachCallback to cached delivery.
     */
    private volatile boolean loading;
    private volatile boolean loaded;
    private volatile boolean fromCache;
    private Posture cachedPosture;

    @Override
    public synchronized void attachCallback(PostureCallback callback) {
        super.attachCallback(callback);

        // Cleared on each attach, so a result from the next link can be delivered unless a new
        // database hit sets the flag again.
        fromCache = false;
        if (loaded) {
            deliverPosture(cachedPosture, callback);
            return;
        }

        // While a request is pending, only the callback is replaced; the result later goes to that
        // stored callback.
        if (loading) {
            return;
        } else {
            loading = true;
        }

        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Posture posture = PostureDao.getInstance().queryPosture();
                if (posture != null) {
                    cachedPosture = posture;
                    fromCache = true;
                    loaded = true;
                    // Delivers to the callback captured for this task rather than to the field.
                    callback.onSuccess(posture);
                } else {
                    PostureManager.getInstance().onLocalPostureEmpty();
                }

                // Runs after both a hit and a miss, so the next link is always asked when one is
                // set.
                if (next != null) {
                    next.attachCallback(DaoPostureRequest.this);
                }
            }
        }, THREAD_NAME, ThreadPriority.IO);
    }

    private void deliverPosture(Posture posture, PostureCallback callback) {
        if (callback != null) {
            if (posture != null) {
                callback.onSuccess(posture);
            } else {
                callback.onFailure(0);
            }
        }
    }

    @Override
    public synchronized void onSuccess(Posture posture) {
        super.onSuccess(posture);
        loading = false;
        loaded = true;

        // When the database already answered, the next link's result is not cached or delivered.
        if (fromCache) {
            return;
        }

        cachedPosture = posture;
        deliverPosture(posture, callback);
    }

    @Override
    public synchronized void onFailure(int errorCode) {
        super.onFailure(errorCode);
        loading = false;

        if (fromCache) {
            return;
        }

        if (callback != null) {
            callback.onFailure(errorCode);
        }
    }
}
