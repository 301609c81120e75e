package com.lm.camerabase.common;

import com.lm.camerabase.frame.WrappedTexture;
import com.lm.camerabase.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Recycles a fixed pool of items through a preview, detect and render cycle, tracking each item in
 * inUseMap while it is out. Idle items are requested for preview and put back into the camera
 * queue. From there they are requested for detect and put back into the detect queue, then
 * requested for render and put back to idle. The listener hears when either queue becomes
 * non-empty, and clearAll discards queued items and waits for in-use ones.
 */
public class DataCirculationSystem<T> {

    /**
     * Shared by every instance. When true, the logging helpers cast every item to WrappedTexture,
     * so items must be of that type.
     */
    public static boolean debugLogging = false;

    private static final String TAG = "DataCirculationSystem";
    private static final int DEFAULT_BUFFER_SIZE = 3;

    /**
     * onPreviewReady fires when putBackPreview fills an empty camera queue. onDetectReady fires
     * when putBackDetect fills an empty detect queue, and repeatedly from PollTask.
     */
    public interface DataListener {

        void onPreviewReady(Object object);
        void onDetectReady(Object object);

    }

    /**
     * Called when clearAll discards an item, either straight from a queue or once an abandoned
     * item is put back.
     */
    public interface Abandonable {
        void onAbandon();
    }

    /**
     * Asked of the oldest detect-queue item before putBackDetect moves it back to idle; false
     * keeps it queued.
     */
    public interface Checkable {
        boolean canDrop();
    }

    /**
     * The camera queue holds preview results awaiting detect, the detect queue holds results
     * awaiting render, and the idle queue holds items ready for preview. PollTask reads the detect
     * queue without mLock.
     */
    private Queue<T> cameraQueue = null;
    private Queue<T> detectQueue = null;
    private Queue<T> idleQueue = null;

    /**
     * Maps each item that is out for work to the stage that requested it: preview, detect or
     * render.
     */
    private Map<T, String> inUseMap = null;
    /**
     * Items that were out when clearAll ran. When one is put back, releaseIfAbandoned moves it
     * into destroySet for clearAll to discard instead of queueing it.
     */
    private Set<T> abandonSet = null;
    private Set<T> destroySet = null;

    private final Object mLock = new Object();
    private int bufferSize = DEFAULT_BUFFER_SIZE;
    private DataListener listener = null;
    private PollTask pollTask = null;

    public DataCirculationSystem() {
        this(DEFAULT_BUFFER_SIZE);
    }

    public DataCirculationSystem(int bufferSize) {
        this.bufferSize = bufferSize;

        cameraQueue = new ConcurrentLinkedQueue<>();
        detectQueue = new ConcurrentLinkedQueue<>();
        idleQueue = new ConcurrentLinkedQueue<>();

        inUseMap = new HashMap<>();
        abandonSet = new HashSet<>();
        destroySet = new HashSet<>();
    }

    public void setListener(DataListener listener) {
        this.listener = listener;
    }

    /**
     * Adds the first bufferSize items to whatever is already idle; with bufferSize 3 and five
     * items, items 0 to 2 are used. A null list, or one shorter than bufferSize, is logged and
     * ignored.
     */
    public void fillData(List<T> data) {
        synchronized (mLock) {
            if (data == null || data.size() < bufferSize) {
                LogUtils.e(TAG, "fill data must be >= " + bufferSize);
                return;
            }

            if (data.size() == bufferSize) {
                idleQueue.addAll(data);
            } else {
                for (int i = 0; i < bufferSize; i++) {
                    idleQueue.add(data.get(i));
                }
            }

            logState("fill data");
        }
    }

    /**
     * Counts queued and in-use items but not abandoned ones. For example, with bufferSize 3, two
     * idle items plus one out for preview give true.
     */
    public boolean isFull() {
        synchronized (mLock) {
            int sum = 0;
            sum += cameraQueue.size() + detectQueue.size() + idleQueue.size() + inUseMap.size();
            logState("is full");
            return bufferSize <= sum;
        }
    }

    /**
     * Holds mLock but releases it while waiting, so put-back calls on other threads can proceed
     * and wake it. Returns once every abandoned item is back, or after a single wait lasts over
     * 1000 ms.
     */
    public void clearAll() {
        synchronized (mLock) {

            abandonSet.clear();

            // A WrappedTexture with format 18 leaves the in-use map without being abandoned. When
            // put back, it re-enters the queues like any other item.
            if (!inUseMap.isEmpty()) {
                Set<T> inUseSet = inUseMap.keySet();
                for (T data : inUseSet) {
                    // nature为18的数据不加入废弃集合
                    if (data instanceof WrappedTexture
                            && ((WrappedTexture) data).getFormat() == 18) {
                        continue;
                    }
                    abandonSet.add(data);
                }
                inUseMap.clear();
            }

            List<T> dataList = new ArrayList<>(bufferSize);

            if (!cameraQueue.isEmpty()) {
                dataList.addAll(cameraQueue);
                cameraQueue.clear();
            }
            if (!detectQueue.isEmpty()) {
                dataList.addAll(detectQueue);
                detectQueue.clear();
            }
            if (!idleQueue.isEmpty()) {
                dataList.addAll(idleQueue);
                idleQueue.clear();
            }
            // 队列中的不需要复用了, 废弃
            for (T data : dataList) {
                if (data instanceof Abandonable) {
                    ((Abandonable) data).onAbandon();
                }
            }
            logState("clear data");

            // 等待使用中的data被放回后再废弃
            while (!abandonSet.isEmpty()) {
                try {
                    long begin = System.currentTimeMillis();
                    // notifyAll from releaseIfAbandoned ends the 1200 ms wait early. A wait
                    // measured at over 1000 ms counts as a timeout and exits before the destroySet
                    // pass, so any item returned in that window stays in both sets.
                    mLock.wait(1200);
                    long current = System.currentTimeMillis();
                    if (current - begin > 1000) {
                        LogUtils.i(TAG, "clear data time out 000");
                        break;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // 释放destroySet中的data
                for (T data : destroySet) {
                    if (data instanceof Abandonable) {
                        ((Abandonable) data).onAbandon();
                    }
                    // Removing each returned item from abandonSet is what lets the loop end once
                    // all in-use items are back.
                    abandonSet.remove(data);
                }
                destroySet.clear();
            }
        }
    }

    /**
     * Returns null when nothing is idle; otherwise the item stays tracked as preview until it is
     * put back.
     */
    public T requestPreviewData() {
        T data = null;
        synchronized (mLock) {
            if (idleQueue.size() > 0) {
                data = idleQueue.poll();
                inUseMap.put(data, "preview");
                logState("request data for preview");
            }
        }
        return data;
    }

    public void putBackPreview(T data) {
        boolean previewSent = false;
        if (data == null) {
            LogUtils.e(TAG, "put back a null preview data.");
            return;
        }
        synchronized (mLock) {
            if (releaseIfAbandoned(data)) {
                return;
            }
            // Read before the offer, so the listener fires only when this item made the queue
            // non-empty; a second item joining one already waiting gets no callback.
            previewSent = !cameraQueue.isEmpty();
            cameraQueue.offer(data);
            logState("put back preview data");
        }

        if (!previewSent && listener != null) {
            listener.onPreviewReady(data);
        }

        // A running poll is stopped after every preview put-back, which putBackPreviewAndPoll
        // relies on to start a fresh one.
        if (pollTask != null && pollTask.isAlive()) {
            pollTask.stop();
            pollTask = null;
        }
    }

    public T requestDetectData() {
        T data = null;
        synchronized (mLock) {
            if (cameraQueue.size() > 0) {
                data = cameraQueue.poll();
                inUseMap.put(data, "detect");
                logState("request data for detect");
            }
        }
        return data;
    }

    /**
     * The return value tells whether the camera queue held items on entry; it is read before
     * taking the lock, and every exit path returns it.
     */
    public boolean putBackDetect(T data) {

        boolean detectSent = !cameraQueue.isEmpty();
        if (data == null) {
            LogUtils.e(TAG, "put back a null detect data.");
            return detectSent;
        }

        boolean detectWasEmpty;
        synchronized (mLock) {
            if (releaseIfAbandoned(data)) {
                return detectSent;
            }

            detectWasEmpty = detectQueue.isEmpty();
            // 清理掉帧
            if (detectQueue.size() > 0) {
                T peek = detectQueue.peek();
                boolean canDrop = true;
                if (peek instanceof Checkable) {
                    canDrop = ((Checkable) peek).canDrop();
                }

                if (canDrop) {
                    T oldData = detectQueue.poll();
                    idleQueue.offer(oldData);
                }
            }

            detectQueue.offer(data);

            logState("put back detect data");
        }

        if (detectWasEmpty && listener != null) {
            listener.onDetectReady(data);
        }
        return detectSent;
    }

    public T requestRenderData() {
        T data = null;
        synchronized (mLock) {
            if (detectQueue.size() > 0) {
                data = detectQueue.poll();
                inUseMap.put(data, "render");
                logState("request data for render");
            }
        }
        return data;
    }

    /**
     * Returns whether the detect queue still held items, read under the lock even for null data. A
     * non-abandoned item goes back to idle.
     */
    public boolean putBackRender(T data) {

        boolean renderSent = false;
        synchronized (mLock) {
            renderSent = !detectQueue.isEmpty();

            if (data == null) {
                LogUtils.e(TAG, "put back a null render data.");
                return renderSent;
            }

            if (releaseIfAbandoned(data)) {
                return renderSent;
            }

            idleQueue.offer(data);

            logState("put back render data");

            return renderSent;
        }
    }

    /**
     * putBackPreview has already stopped any live task, so each call creates a new PollTask with
     * its own executor, polling every 35 ms.
     */
    public void putBackPreviewAndPoll(final T data) {

        putBackPreview(data);

        // 每35毫秒通知一次detect队列头部的数据，直到队列为空
        if (pollTask == null || !pollTask.isAlive()) {
            pollTask = new PollTask(35);
        }
    }

    /**
     * Must run with mLock held, because notifyAll requires the monitor. Returns true when the item
     * was abandoned and has been handed to destroySet, in which case the caller must not queue it;
     * otherwise the item just leaves the in-use map.
     */
    private boolean releaseIfAbandoned(T data) {
        if (abandonSet.contains(data)) {
            // 加入处置列表
            destroySet.add(data);
            mLock.notifyAll();
            return true;
        } else {
            inUseMap.remove(data);
            return false;
        }
    }

    private void logState(String operation) {
        if (!debugLogging) {
            return;
        }
        LogUtils.i(TAG, "===lookOver operation:" + operation + ", begin===");

        logCameraQueue();
        logDetectQueue();
        logIdleQueue();
        logInUse();
        logAbandonSet();
        logDestroySet();

        LogUtils.i(TAG, "===lookOver operation:" + operation + ", end ===");
    }

    private void logCameraQueue() {
        LogUtils.i(TAG, "camera written queue size:" + cameraQueue.size());
        for (T data : cameraQueue) {
            LogUtils.i(TAG, "data:" + data.hashCode() + ", nature:" + ((WrappedTexture)data).getFormat());
        }
    }

    private void logDetectQueue() {
        LogUtils.i(TAG, "detect written queue size:" + detectQueue.size());
        for (T data : detectQueue) {
            LogUtils.i(TAG, "data:" + data.hashCode() + ", nature:" + ((WrappedTexture)data).getFormat());
        }
    }

    private void logIdleQueue() {
        LogUtils.i(TAG, "idle queue size:" + idleQueue.size());
        for (T data : idleQueue) {
            LogUtils.i(TAG, "data:" + data.hashCode() + ", nature:" + ((WrappedTexture)data).getFormat());
        }
    }

    private void logInUse() {
        LogUtils.i(TAG, "free map size:" + inUseMap.size());
        for (Map.Entry<T, String> entry : inUseMap.entrySet()) {
            LogUtils.i(TAG, "free  object:" + entry.getKey().hashCode() + ", doing:" + entry.getValue());
        }
    }

    private void logAbandonSet() {
        LogUtils.i(TAG, "abandon set size:" + abandonSet.size());
        for (T data : abandonSet) {
            LogUtils.i(TAG, "data:" + data.hashCode() + ", nature:" + ((WrappedTexture)data).getFormat());
        }
    }

    private void logDestroySet() {
        LogUtils.i(TAG, "destroy set size:" + destroySet.size());
        for (T data : destroySet) {
            LogUtils.i(TAG, "data:" + data.hashCode() + ", nature:" + ((WrappedTexture)data).getFormat());
        }
    }

    /**
     * Repeats onDetectReady with the detect queue's head, without removing it, until that queue is
     * empty or no listener is set. At that point the task stops itself and shuts down its
     * executor.
     */
    private class PollTask {

        private ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(10);
        private ScheduledFuture future;
        private volatile boolean alive;
        private Runnable mRunnable;

        PollTask(long delay) {
            // The first run comes after delay ms, and each later run starts delay ms after the
            // previous one ends.
            future = executor.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    if (detectQueue.size() > 0 && listener != null) {
                        T data = detectQueue.peek();
                        listener.onDetectReady(data);
                    } else {
                        stop();
                    }
                }
            }, delay, delay, TimeUnit.MILLISECONDS);
            alive = true;
        }

        /**
         * Callable from inside the task; cancel(true) interrupts a run in progress, and ending
         * polling on an empty queue relies on this.
         */
        void stop() {
            future.cancel(true);
            executor.shutdown();
            alive = false;
        }

        boolean isAlive() {
            return this.alive;
        }
    }

}
