/*
 * Reusable event record with a free list that all threads share under one lock. obtain pops a
 * pooled instance or allocates a new one, then fills its fields, and the bus recycles the event
 * after dispatch. At most 50 instances are kept; events recycled beyond that are left to the
 * garbage collector.
 */
package com.lm.camerabase.event;

public class PooledEvent {

    private static final Object sPoolLock = new Object();
    private static PooledEvent sPool;
    private static int sPoolSize = 0;
    /**
     * Links pooled instances into a singly linked stack headed by sPool; it is null while an event
     * is in use.
     */
    private PooledEvent next;
    private static final int MAX_POOL_SIZE = 50;

    public int what;
    public int arg1;
    public int arg2;
    public Object obj;
    // 记录 PooledEvent 产生的时间(毫秒), 值为通过 SystemClock.uptimeMillis() 得到.
    public long when;

    /*package*/ void recycle() {
        synchronized (sPoolLock) {
            if (sPoolSize < MAX_POOL_SIZE) {
                next = sPool;
                sPool = this;
                sPoolSize++;
            }
        }
    }

    public static PooledEvent obtain(int what, int arg1, int arg2, Object obj) {
        PooledEvent event;
        synchronized (sPoolLock) {
            if (sPoolSize > 0) {
                event = sPool;
                sPool = sPool.next;
                sPoolSize--;
            } else {
                event = new PooledEvent();
            }
            // Detaches the popped event from the rest of the stack before it is handed out.
            event.next = null;
        }
        // Fields are overwritten outside the lock; `when` is only refreshed by post().
        event.what = what;
        event.arg1 = arg1;
        event.arg2 = arg2;
        event.obj = obj;
        return event;
    }

    public static PooledEvent obtain(int what, int arg1, int arg2) {
        return obtain(what, arg1, arg2, null);
    }

    public static PooledEvent obtain(int what, int arg1) {
        return obtain(what, arg1, 0);
    }

    /**
     * arg1 and arg2 stay zero here, and the shorter overloads below default obj to null and every
     * int to zero.
     */
    public static PooledEvent obtain(int what, Object obj) {
        return obtain(what, 0, 0, obj);
    }

    public static PooledEvent obtain(int what) {
        return obtain(what, 0);
    }

    public static PooledEvent obtain() {
        return obtain(0);
    }
}
