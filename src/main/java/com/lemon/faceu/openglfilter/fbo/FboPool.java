/*
 * Pools OpenGL framebuffer/texture pairs of one fixed size so render passes can reuse them instead
 * of allocating per frame. The constructor creates two pairs up front, acquire hands one out or
 * makes a new one, recycle returns it to the free list, and release deletes whatever is free.
 * Every GL call needs the context that created the pool to be current, so the pool records the
 * creating thread.
 */
package com.lemon.faceu.openglfilter.fbo;

import android.opengl.GLES20;
import android.util.Pair;

import com.lemon.faceu.sdk.utils.Logger;
import com.lm.camerabase.utils.BitmapTextures;

import java.util.ArrayList;
import java.util.List;

public class FboPool {
    private static final String TAG = "FboPool";

    private final int mWidth, mHeight;
    /**
     * Id of the thread that built the pool; GL names are only valid in the context current on that
     * thread.
     */
    private final long threadId;
    /**
     * Each pair is (framebuffer id, texture id), with the texture attached to the framebuffer at
     * mWidth x mHeight.
     */
    private List<Pair<Integer, Integer>> freePairs;
    private Pair<Integer, Integer> currentPair;

    public FboPool(int width, int height) {
        this.threadId = Thread.currentThread().getId();
        freePairs = new ArrayList<>();
        this.mWidth = width;
        this.mHeight = height;
        initPool();
    }

    private void initPool() {
            int[] fbo = new int[2];
            int[] tex = new int[2];
            for (int i = 0; i < fbo.length; i++) {
                GLES20.glGenFramebuffers(1, fbo, i);
                GLES20.glGenTextures(1, tex, i);
                BitmapTextures.bindTextureToFrameBuffer(fbo[i], tex[i], mWidth, mHeight);
                Logger.d(TAG, "initPool new textureId: %d, fbId: %d", tex[i], fbo[i]);
                freePairs.add(new Pair(fbo[i], tex[i]));
            }
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }


    public long getThreadId() {
        return threadId;
    }

    public Pair<Integer, Integer> acquire() {
        // Keeps at least one pair in the free list: with the initial two, the first call takes
        // one, and later calls generate new pairs until recycling lifts the count above one.
        if (freePairs.size() > 1) {
            currentPair = freePairs.remove(0);
        } else {
            currentPair = genFbo();
        }
        return currentPair;
    }

    public Pair<Integer, Integer> getCurrent() {
        return currentPair;
    }

    public void recycle(Pair<Integer, Integer> pair) {
        // Pair.equals compares both ids, so recycling the same pair twice adds it only once.
        if (pair != null && !freePairs.contains(pair)) {
            freePairs.add(pair);
        }
    }

    /**
     * Deletes only pairs currently in the free list; pairs handed out and not recycled are not
     * deleted here.
     */
    public void release() {
            int[] texes = new int[freePairs.size()];
            int[] fbos = new int[freePairs.size()];
            for (int i = 0; i < freePairs.size(); i++) {
                Pair pair = freePairs.get(i);
                fbos[i] = (int)pair.first;
                texes[i] = (int)pair.second;
            }
            freePairs.clear();
            GLES20.glDeleteFramebuffers(fbos.length, fbos, 0);
            GLES20.glDeleteTextures(texes.length, texes, 0);
    }

    private Pair<Integer, Integer> genFbo() {
        int[] fbo = new int[1];
        int[] tex = new int[1];
        GLES20.glGenFramebuffers(1, fbo, 0);
        GLES20.glGenTextures(1, tex, 0);
        BitmapTextures.bindTextureToFrameBuffer(fbo[0], tex[0], mWidth, mHeight);
        Logger.d(TAG, "genFBO new textureId: %d, fbId: %d", tex[0], fbo[0]);
        return new Pair(fbo[0], tex[0]);
    }

    @Override
    public String toString() {
        return "FboPool{" +
                "mWidth=" + mWidth +
                ", mHeight=" + mHeight +
                '}';
    }
}
