package com.lm.camerabase.frame2;

import java.nio.ByteBuffer;

public interface FrameBuffer
{
    public static final int NO_FORMAT = -1;
    public static final int FLEX_RGBA_8888 = 0x2A;

    /**
     * Plain holder. lockFrame hands out the buffer itself rather than a copy, so read it only
     * until unlockFrame.
     */
    public class Frame
    {
        public ByteBuffer buffer;

        public int format;

        public boolean mirrored;

        public int rotation;
        public int width;
        public int height;
    }

    /**
     * The frame returned by this method may not be used when this method is called again.
     *
     * @return the actual frame this object may hold
     */
    public Frame lockFrame();

    /**
     * Call once after every lockFrame, including one that returned null.
     */
    public void unlockFrame();

    public boolean isValid();

    public boolean isMirrored();

    public void setDirty(boolean dirty);

}
