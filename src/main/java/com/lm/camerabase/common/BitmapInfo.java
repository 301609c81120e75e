/*
 * Wraps a frame image backed either by a Java Bitmap or by a native buffer pointer plus its size.
 * A native-backed instance becomes a Bitmap on the first getBitmap call, and the native buffer is
 * then freed. recycle and finalize release whichever backing is still held.
 */
package com.lm.camerabase.common;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.lm.camerabase.utils.JniEntry;
import com.lm.camerabase.utils.JniYuvEntry;

public class BitmapInfo {

    public final Bundle extras = new Bundle();
    public static final String KEY_MIRROR = "mirror";
    public static final String KEY_ORIENTATION = "orientation";

    private Bitmap bitmap;
    private final int width;
    private final int height;
    /**
     * Zero means no native buffer is owned. Each path that frees it resets it to zero, so the
     * buffer is freed only once.
     */
    private long nativePtr;

    public BitmapInfo(long ptr, int width, int height) {
        this.nativePtr = ptr;
        this.width = width;
        this.height = height;
    }

    public BitmapInfo(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        this.nativePtr = 0;
    }

    /**
     * On the first call, builds a new ARGB_8888 bitmap of width by height from the native buffer.
     * Later calls return that same bitmap, and after recycle the result is null.
     */
    public synchronized Bitmap getBitmap() {
        // 懒加载
        if(nativePtr != 0) {
            this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            JniYuvEntry.copyToBitmap(nativePtr, bitmap, width, height);
            // 当使用nativePtr创建Bitmap后，将不再需要nativePtr。
            JniEntry.free(nativePtr);
            nativePtr = 0;
        }

        return bitmap;
    }

    public int getWidth() {
        return width;
    }
    public int getHeight() {
        return height;
    }

    public long getNativePtr() {
        return nativePtr;
    }

    public synchronized boolean hasBitmap() {
        return bitmap != null;
    }

    public synchronized void recycle() {
        if(bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }

        if(nativePtr != 0) {
            JniEntry.free(nativePtr);
            this.nativePtr = 0;
        }
    }
    @Override
    public String toString() {
        return "BitmapInfo{" +
            "ptr=" + nativePtr +
            ", width=" + width +
            ", height=" + height +
            '}';
    }
    @Override
    protected void finalize() throws Throwable {
        synchronized (this) {
            if(nativePtr != 0) {
                JniEntry.free(nativePtr);
                nativePtr = 0;
            }
        }
        super.finalize();
    }

}
