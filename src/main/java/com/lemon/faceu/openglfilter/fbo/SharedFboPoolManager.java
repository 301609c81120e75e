/*
 * Shares FboPool instances per thread and per size, counting references so several users of one
 * size on one thread get the same pool. acquire finds or creates the pool for the calling thread
 * and bumps its count; releasePool decrements it and frees the GL objects at zero. releaseAll
 * drops every pool of the calling thread regardless of counts, and destroy does so for all
 * threads. All methods are synchronized on the singleton, so the nested maps are never modified
 * concurrently.
 */
package com.lemon.faceu.openglfilter.fbo;

import android.util.LongSparseArray;
import android.util.Pair;
import android.util.SparseArray;

import com.lemon.faceu.sdk.utils.Logger;

import java.util.concurrent.atomic.AtomicInteger;

public class SharedFboPoolManager {
    private static final String TAG = "SharedFboPoolMgr";
    /**
     * Outer key is a thread id; inner key packs width and height; value is the pool and its
     * reference count.
     */
    private LongSparseArray<SparseArray<Pair<FboPool, AtomicInteger/*ref count*/>>> poolsByThread;
    private static SharedFboPoolManager instance;

    public static synchronized SharedFboPoolManager getInstance() {
        if (instance == null) {
            instance = new SharedFboPoolManager();
        }
        return instance;
    }

    private SharedFboPoolManager() {
        poolsByThread = new LongSparseArray<>();
    }

    public synchronized FboPool acquire(int width, int height) {
        // A zero dimension yields null instead of a pool.
        if (0 == width || 0 == height) {
            return null;
        }

        // Packs both sizes into one int, e.g. 1280x720 gives 1280*65536 + 720 = 83886800; heights
        // must fit in 16 bits for keys to stay distinct.
        int key = width << 0x10 | height;// (width << 16) | height

        long tid = Thread.currentThread().getId();
        SparseArray<Pair<FboPool, AtomicInteger/*ref count*/>> pools = poolsByThread.get(tid);
        Pair<FboPool, AtomicInteger> mapValue;
        if (null == pools) {
            pools = new SparseArray<>();
            poolsByThread.put(tid, pools);
        }
        mapValue = pools.get(key);
        if (mapValue == null) {
            mapValue = new Pair<>(new FboPool(width, height), new AtomicInteger(0));
            pools.put(key, mapValue);
        }

        mapValue.second.incrementAndGet();
        return mapValue.first;
    }

    public synchronized void releasePool(FboPool fboPool) {
        if (fboPool == null) {
            return;
        }

        int key = (fboPool.getWidth() << 0x10) | (fboPool.getHeight());
        // Lookup uses the calling thread, so releasing a pool from a thread other than its creator
        // finds no entry and changes nothing.
        long tid = Thread.currentThread().getId();
        SparseArray<Pair<FboPool, AtomicInteger/*ref count*/>> pools = poolsByThread.get(tid);
        if (null == pools) {
            pools = new SparseArray<>();
            poolsByThread.put(tid, pools);
        }
        Pair<FboPool, AtomicInteger> mapValue = pools.get(key);
        if (mapValue != null) {
            int refCount = mapValue.second.decrementAndGet();
            // At zero the GL objects are deleted and the entry removed, so the next acquire of
            // this size builds a fresh pool.
            if (refCount <= 0) {
                fboPool.release();
                pools.remove(key);
                Logger.i(TAG, "releaseFboPool: " + fboPool);
            }
        }
    }

    /**
     * Releases every pool of the calling thread even if references remain, leaving holders with
     * deleted GL names.
     */
    public synchronized void releaseAll() {
        long tid = Thread.currentThread().getId();
        SparseArray<Pair<FboPool, AtomicInteger/*ref count*/>> pools = poolsByThread.get(tid);
        if (null != pools) {
            int size = pools.size();
            for (int i = 0; i < size; i++) {
                int key = pools.keyAt(i);
                Pair<FboPool, AtomicInteger/*ref count*/> pool = pools.get(key);
                pool.first.release();
            }
            pools.clear();
            poolsByThread.remove(tid);
        }
    }

    /**
     * Releases pools of every thread from the calling thread, then empties the whole map.
     */
    public synchronized void destroy() {
        int size = poolsByThread.size();
        for (int i = 0; i < size; i++) {
            long tid = poolsByThread.keyAt(i);
            SparseArray<Pair<FboPool, AtomicInteger/*ref count*/>> pools = poolsByThread.get(tid);
            int jsize = pools.size();
            for (int j = 0; j < jsize; j++) {
                int key = pools.keyAt(j);
                Pair<FboPool, AtomicInteger/*ref count*/> pool = pools.get(key);
                pool.first.release();
            }
        }
        poolsByThread.clear();
    }

}
