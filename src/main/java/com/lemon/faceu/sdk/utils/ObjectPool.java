package com.lemon.faceu.sdk.utils;

import java.util.ArrayDeque;

/**
 * Keeps up to maxSize released objects for reuse; acquire makes a new one when none is kept.
 */
public abstract class ObjectPool<T> {

    private final int maxSize;
    private final ArrayDeque<T> pool = new ArrayDeque<>();

    public ObjectPool(int maxSize) {
        this.maxSize = maxSize;
    }

    protected abstract Object newInstance();

    @SuppressWarnings("unchecked")
    public synchronized T acquire() {
        T instance = pool.poll();
        return instance != null ? instance : (T) newInstance();
    }

    public synchronized void release(T instance) {
        if (pool.size() < maxSize) {
            pool.push(instance);
        }
    }
}
