/*
 * Builds the decorated bitmap for the capture result from a camera Frame. setSource must come
 * first: it marks the manager initialized and not finished. startLoad then queues mRunnable, which
 * under the lock takes the frame's bitmap, reprocesses it when grid composition is on, drops the
 * frame, sets finished and wakes waiters. getTakePictureBitmapWait blocks until that happens,
 * while getTakePictureBitmap runs the same load on the calling thread. onInitFailed substitutes a
 * blank screen-sized bitmap and releases any waiter, so both getters still return a bitmap.
 */
package com.lemon.faceu.plugin.camera.decorate;

import android.graphics.Bitmap;

import com.lemon.faceu.common.util.BitmapOps;
import com.lemon.faceu.common.utils.DisplayUtils;
import com.lemon.faceu.plugin.camera.grid.GridManager;
import com.lemon.faceu.plugin.camera.grid.VideoComposeConfig;
import com.lemon.faceu.sdk.task.TaskExecutor;
import com.lemon.faceu.sdk.task.pool.ThreadPriority;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.fucamera.display.Frame;

public class DecorateManager {

    private final static String TAG = "DecorateManager";
    /**
     * Lazily created in getInstance; the public constructor still allows separate instances.
     */
    static DecorateManager instance;
    /**
     * Guards sourceHolder, decorBitmap and finished during a load, and is the monitor that
     * waitForLoad blocks on.
     */
    private final Object lock = new Object();
    Frame sourceHolder;
    Bitmap decorBitmap;
    /**
     * Separate bitmap that callers set and read through setBitmap and getBitmap; the load never
     * touches it.
     */
    Bitmap mBitmap;
    /**
     * True after setSource and false again after onInitFailed; it gates startLoad and both
     * getters.
     */
    boolean initialized;
    /**
     * Written inside lock. volatile keeps any read outside the lock up to date.
     */
    private volatile boolean finished;

    public static DecorateManager getInstance() {
        if (instance == null) {
            synchronized (DecorateManager.class) {
                if (instance == null) {
                    instance = new DecorateManager();
                }
            }
        }
        return instance;
    }

    public DecorateManager() {
        finished = false;
        initialized = false;
    }

    /**
     * Resetting finished lets mRunnable read this new frame even if an earlier load already
     * completed.
     */
    public void setSource(Frame sourceHolder) {
        synchronized (lock) {
            initialized = true;
            finished = false;
            this.sourceHolder = sourceHolder;
        }
    }

    public void startLoad() {
        if (!initialized) {
            Logger.i(TAG, "start load content, but init failed");
            return;
        }
        // Removing first keeps at most one pending copy of the load task queued.
        TaskExecutor.remove(mRunnable);
        TaskExecutor.execute(mRunnable, "init bitmap holder", ThreadPriority.NORMAL);
    }

    /**
     * The result page is on screen (after its entry animation): the picture is built now.
     */
    public void onPageShown() {
        startLoad();
    }

    /**
     * Without notifyAll here, a thread already in waitForLoad would stay blocked after a failed
     * init.
     */
    public void onInitFailed() {
        Logger.i(TAG, "DecorateManager init failed");
        initialized = false;
        decorBitmap = Bitmap.createBitmap(DisplayUtils.getScreenWidth(), DisplayUtils.getScreenHeight(), Bitmap.Config.ARGB_4444);
        sourceHolder = null;
        synchronized (lock) {
            finished = true;
            lock.notifyAll();
        }
    }

    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (lock) {
                // Once finished, the frame has been consumed and cleared, so a second run keeps
                // the existing result instead of reading a null source.
                if (finished) {
                    return;
                }
                decorBitmap = sourceHolder.getBitmap();
                VideoComposeConfig config = GridManager.getInstance().getComposeConfig();
                if (config != null && config.isEnabled()) {
                    // With grid composition enabled, the bitmap is reprocessed by BitmapOps.apply,
                    // which is passed half the bitmap's width.
                    BitmapOps.Options options = new BitmapOps.Options(0, 0, 16);
                    decorBitmap = BitmapOps.apply(decorBitmap, options, decorBitmap.getWidth() / 2, -1, true);
                }
                // Clearing the frame and setting finished together under the lock is the state
                // waitForLoad waits for.
                sourceHolder = null;
                finished = true;
                lock.notifyAll();
            }
        }
    };

    public Bitmap getTakePictureBitmap() {
        if (!initialized) {
            if (decorBitmap == null) {
                decorBitmap = Bitmap.createBitmap(DisplayUtils.getScreenWidth(), DisplayUtils.getScreenHeight(), Bitmap.Config.ARGB_4444);
            }
            Logger.i(TAG, "get take picture bitmap before init");
        } else {
            // Runs the load on the caller's thread. It blocks on the lock while a background load
            // holds it and returns the stored bitmap at once if the load already finished.
            mRunnable.run();
        }

        return decorBitmap;
    }

    /**
     * Waits at most once; if interrupted, it logs and returns with whatever decorBitmap holds at
     * that point.
     */
    void waitForLoad() {
        synchronized (lock) {
            if (!finished) {
                try {
                    Logger.i(TAG, "get take picture, waiting");
                    lock.wait();
                } catch (InterruptedException e) {
                    Logger.e(TAG, "interrupt when wait finish");
                }
            }
        }
    }

    /**
     * Unlike getTakePictureBitmap, this never loads by itself; it relies on startLoad or
     * onInitFailed to set finished.
     */
    public Bitmap getTakePictureBitmapWait() {
        if (!initialized) {
            if (decorBitmap == null) {
                decorBitmap = Bitmap.createBitmap(DisplayUtils.getScreenWidth(), DisplayUtils.getScreenHeight(), Bitmap.Config.ARGB_4444);
            }
            Logger.i(TAG, "get take picture bitmap before init");
            return decorBitmap;
        }
        waitForLoad();
        return decorBitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * Clears only the bitmaps; initialized and finished keep their values.
     */
    public void clearBitmaps() {
        decorBitmap = null;
        mBitmap = null;
    }

    public void release() {
        clearBitmaps();
    }
}
