package com.lm.camerabase.frame2;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class RawFrameBuffer implements FrameBuffer
{
    private ByteBuffer buffer = null;
    private int format = NO_FORMAT;
    private int mWidth = -1;
    private int mHeight = -1;
    private ReentrantReadWriteLock lock = null;
    /**
     * Flag returned by isMirrored. It is separate from frameMirrored, which setFrame records for
     * each frame and lockFrame reports.
     */
    public boolean mirrored = false;
    private boolean frameMirrored = false;

    public RawFrameBuffer()
    {
        lock = new ReentrantReadWriteLock();
    }

    @Override
    public Frame lockFrame()
    {
        // The read lock is taken before the null check, so a null result still needs unlockFrame.
        lock.readLock().lock();
        if (buffer == null)
        {
            return null;
        }

        Frame frame = new Frame();
        frame.buffer = buffer;
        frame.format = format;
        frame.mirrored = frameMirrored;
        frame.width = mWidth;
        frame.height = mHeight;
        return frame;
    }

    @Override
    public void unlockFrame()
    {
        lock.readLock().unlock();
    }

    @Override
    public boolean isValid()
    {
        return buffer != null && mWidth > 0 && mHeight > 0;
    }

    @Override
    public boolean isMirrored()
    {
        return mirrored;
    }

    @Override
    public void setDirty(boolean dirty)
    {
        ;
    }

    /**
     * Copies the given frame data into this buffer. The position of the source buffer is advanced.
     *
     * @param buffer   source data, ignored if null or smaller than width * height
     * @param width
     * @param height
     * @param format   one of the FrameBuffer format constants
     * @param mirrored whether the frame is mirrored
     */
    public void setFrame(ByteBuffer buffer, int width, int height, int format, boolean mirrored)
    {
        // Only capacity is checked, against width * height bytes. For example, 640x480 needs at
        // least 307200.
        if (buffer == null || buffer.capacity() < width * height)
        {
            return;
        }

        lock.writeLock().lock();

        // Reallocated only when the capacity changes, so same-size frames reuse the array.
        if (this.buffer == null || this.buffer.capacity() != buffer.capacity())
        {
            this.buffer = ByteBuffer.allocate(buffer.capacity());
        }
        ((Buffer) this.buffer).clear();
        this.buffer.put(buffer);
        ((Buffer) this.buffer).position(0);
        this.format = format;
        this.mWidth = width;
        this.mHeight = height;
        this.frameMirrored = mirrored;

        lock.writeLock().unlock();
    }

    public void setFrameUnmirrored(ByteBuffer buffer, int width, int height, int format)
    {
        setFrame(buffer, width, height, format, false);
    }
}
