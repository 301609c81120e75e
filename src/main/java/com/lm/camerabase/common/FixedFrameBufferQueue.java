/*
 * Cycles a ring of framebuffer and texture pairs so new frames can be drawn while earlier textures
 * are still being read. getFrameBufferId hands out the current pair after waiting on any semaphore
 * registered for it. markCurrentTextureBeenUsed advances the ring and registers the reader's
 * semaphore. init creates the GL objects and releaseBuffers deletes them.
 */
package com.lm.camerabase.common;

import android.opengl.GLES20;
import android.util.Pair;

import com.lm.camerabase.utils.BitmapTextures;
import com.lm.camerabase.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

/**
 * GL中循环使用的多组FrameBuffer和Texture。
 */
public class FixedFrameBufferQueue {

    static final String TAG = "FixedFrameBufferQueue";

    int capacity = 5;
    /**
     * Index of the pair getFrameBufferId returns; only markCurrentTextureBeenUsed moves it.
     */
    int currentIndex = 0;
    int[] frameBufferIds;
    int[] textureIds;
    private int mWidth;
    private int mHeight;

    /**
     * Context handle recorded at init and compared at deletion; it is -1 until init runs.
     */
    long contextHandle = -1;

    // textureId到semaphore的映射关系
    // 在getFrameBufferId方法中acquire对应的semaphore后再复用该texture。
    Map<Integer, Semaphore> pendingSemaphores;

    private boolean destroyed = false;

    public FixedFrameBufferQueue(int capacity) {
        this.capacity = capacity;
        pendingSemaphores = new HashMap<>();
    }

    public FixedFrameBufferQueue() {
        this(5);
    }

    /**
     * Needs the GL context current on this thread. Re-initialising releases the old pairs first,
     * so a new size takes effect; the destroyed flag is not reset.
     */
    public void init(int width, int height) {
        if (frameBufferIds != null) {
            releaseBuffers();
        }
        // 分配FrameBuffer和Texture
        allocate(width, height);
        contextHandle = BitmapTextures.getContextHandle();
        mWidth = width;
        mHeight = height;
    }

    /**
     * init must have run, because the arrays are read directly. Blocks until the pair's pending
     * semaphore grants a permit, then drops it, so each semaphore gates one reuse.
     */
    public Pair<Integer, Integer> getFrameBufferId() {
        Semaphore semaphore = pendingSemaphores.get(textureIds[currentIndex]);
        if (null != semaphore) {
            try {
                semaphore.acquire();
            } catch (InterruptedException e) {
                e.printStackTrace();
                semaphore.acquireUninterruptibly();
                Thread.currentThread().interrupt();
            }
            pendingSemaphores.remove(textureIds[currentIndex]);
        }

        int fbid = frameBufferIds[currentIndex];
        int textureId = textureIds[currentIndex];

        return new Pair<>(fbid, textureId);
    }

    /**
     * A null semaphore changes nothing, so the same pair is handed out again. Otherwise the index
     * wraps, for example capacity 5 at index 4 becomes 0, and oldTextureId stays gated until its
     * semaphore is released.
     */
    public void markCurrentTextureBeenUsed(int oldTextureId, Semaphore currentSemaphore) {
        if (null != currentSemaphore) {
            currentIndex = (currentIndex + 1) % textureIds.length;
            pendingSemaphores.put(oldTextureId, currentSemaphore);
        }
    }

    public void destroy() {
        if(!destroyed) {
            destroyed = true;
            releaseBuffers();
        }
    }

    /**
     * Waits on every pending semaphore before deleting, so no texture still being read is freed. A
     * context mismatch is only logged, and deletion proceeds anyway.
     */
    private void releaseBuffers() {
        if(frameBufferIds == null) {
            return;
        }

        // 队列中有未使用完的buffer，不能直接删除
        for (int i = 0; i < frameBufferIds.length; i++) {
            Semaphore semaphore = pendingSemaphores.get(textureIds[i]);
            if (null != semaphore) {
                try {
                    semaphore.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    semaphore.acquireUninterruptibly();
                    Thread.currentThread().interrupt();
                }
            }
        }

        for (int i = 0; i < frameBufferIds.length; i++) {
            LogUtils.d(TAG, "delete textureId: %d, fbid: %d", textureIds[i], frameBufferIds[i]);
        }

        if(BitmapTextures.getContextHandle() != contextHandle) {
            LogUtils.e(TAG, "destroy texture on diff context");
        }
        GLES20.glDeleteFramebuffers(frameBufferIds.length, frameBufferIds, 0);
        GLES20.glDeleteTextures(textureIds.length, textureIds, 0);

        frameBufferIds = null;
        textureIds = null;
        pendingSemaphores.clear();
    }

    /**
     * Does nothing while the arrays already exist, which is why init releases first.
     */
    void allocate(int width, int height) {
        if(frameBufferIds != null) {
            return;
        }

        frameBufferIds = new int[capacity];
        textureIds = new int[capacity];

        for(int i = 0; i < capacity; i++) {
            GLES20.glGenFramebuffers(1, frameBufferIds, i);
            GLES20.glGenTextures(1, textureIds, i);
            BitmapTextures.bindTextureToFrameBuffer(frameBufferIds[i], textureIds[i], width, height);
            LogUtils.d(TAG, "new textureId: %d, fbId: %d", textureIds[i], frameBufferIds[i]);
        }
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

}
