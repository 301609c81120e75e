/*
 * Pairs a fixed-size direct ByteBuffer with a timestamp. Pools reuse instances, so the timestamp
 * has to be set again for each frame.
 */
package com.draletro.beauty.recorder;

import java.nio.ByteBuffer;

public final class FrameBuffer {
    private ByteBuffer buffer;
    private long timeStamp;


    public FrameBuffer(int bufferSize) {
        buffer = ByteBuffer.allocateDirect(bufferSize);
        buffer.position(0);
        timeStamp = 0;
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timestamp) {
        this.timeStamp = timestamp;
    }
}
