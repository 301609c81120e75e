/*
 * A bounded buffer pool combined with a FIFO queue, shared by a producer and a consumer thread
 * through synchronized methods. The producer calls obtain, fills the buffer, and pushes it. The
 * consumer pops, uses, and recycles it. At most maxSize buffers are ever allocated. When none is
 * free, obtain takes one back from the ready queue and drops its frame.
 */
package com.draletro.beauty.recorder;

import com.lemon.faceu.sdk.utils.Logger;

import java.util.LinkedList;
import java.util.Queue;

public final class JitterBuffer {
    private int maxSize;
    private int bufferSize;
    /**
     * Only grows, and never passes maxSize, so memory stays within maxSize times bufferSize.
     */
    private int allocatedCount;
    private LinkedList<FrameBuffer> readyQueue;
    private Queue<FrameBuffer> freeQueue;
    /**
     * The ready-queue position of the next eviction. It steps forward one per eviction so drops
     * spread across the queue rather than always hitting the oldest frame.
     */
    private int overflowIndex;
    private String logTag;

    public JitterBuffer(int bufferSize, int maxSize, String logTag) {
        this.maxSize = maxSize;
        this.allocatedCount = 0;
        this.bufferSize = bufferSize;
        readyQueue = new LinkedList<FrameBuffer>();
        freeQueue = new LinkedList<FrameBuffer>();
        overflowIndex = 0;
        this.logTag = "JitterBuffer" + logTag;
    }

    public synchronized FrameBuffer obtain() {
        FrameBuffer buffer = null;
        // A full ready queue, or no free buffer with the allocation cap reached, leads to
        // eviction.
        if (readyQueue.size() < maxSize) {
            if (freeQueue.isEmpty() && allocatedCount < maxSize) {
                buffer = new FrameBuffer(bufferSize);
                ++allocatedCount;
            } else if (!freeQueue.isEmpty()){
                buffer = freeQueue.poll();
            }
        }

        return (null == buffer ? evictOverflow() : buffer);
    }

    public synchronized void push(FrameBuffer buffer) {
        readyQueue.add(buffer);
    }

    public synchronized FrameBuffer pop() {
        if (readyQueue.isEmpty()) {
            return null;
        }

        // When the head is removed, the queued frames move down one place, so the index moves down
        // with them. It stays at least 1.
        if (1 < overflowIndex) {
            --overflowIndex;
        }
        return readyQueue.removeFirst();
    }

    public synchronized void recycle(FrameBuffer buffer) {
        freeQueue.offer(buffer);
    }

    public synchronized boolean isEmpty() {
        return readyQueue.isEmpty();
    }

    // No free buffer left: take one back from the ready queue, dropping its frame.
    private synchronized FrameBuffer evictOverflow() {
        // Wraps once the index passes the queue end: to 1 if it was 0 or 1, otherwise to 0.
        if (readyQueue.size() <= overflowIndex) {
            if (overflowIndex/2 == 0) {
                overflowIndex = 1;
            } else {
                overflowIndex = 0;
            }
        }

        FrameBuffer buffer = null;
        // Example with a full queue a0..a89 and a push after each eviction: the evictions remove
        // a0, then a2, then a4, so every other queued frame is dropped.
        if (readyQueue.size() > overflowIndex) {
            buffer = readyQueue.remove(overflowIndex);
            Logger.i(logTag, "over flow index %d", overflowIndex);
        } else if (!readyQueue.isEmpty()){
            buffer = readyQueue.remove(0);
            Logger.i(logTag, "over flow index 0");
        }

        ++overflowIndex;

        return buffer;
    }
}
