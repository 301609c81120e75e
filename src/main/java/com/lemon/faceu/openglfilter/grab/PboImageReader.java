package com.lemon.faceu.openglfilter.grab;

import android.annotation.TargetApi;
import android.opengl.GLES20;
import android.opengl.GLES30;

import com.lemon.faceu.openglfilter.gpuimage.base.GPUImageFilter;

import java.nio.ByteBuffer;

/**
 * Reads frames back through two GLES 3.0 pixel pack buffers: each frame is read into one buffer
 * without waiting, and the other buffer, filled the frame before, is mapped and handed over. The
 * pixels therefore reach the callback one frame late, with that frame's timestamp.
 */
@TargetApi(18)
public class PboImageReader extends SyncEGLImageReader {

    private final int[] pbos = new int[2];
    private int index = 0;
    private long pendingTimestampNs = -1;

    public PboImageReader(GPUImageFilter filter) {
        super(filter);
    }

    @Override
    protected void readPixels(long timestampNs) {
        int size = width * height * 4;
        if (pbos[0] == 0) {
            GLES20.glGenBuffers(2, pbos, 0);
            for (int pbo : pbos) {
                GLES20.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, pbo);
                GLES20.glBufferData(GLES30.GL_PIXEL_PACK_BUFFER, size, null, GLES30.GL_STREAM_READ);
            }
        }
        GLES20.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, pbos[index]);
        GLES30.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, 0);

        int previous = 1 - index;
        if (pendingTimestampNs != -1) {
            GLES20.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, pbos[previous]);
            ByteBuffer mapped = (ByteBuffer) GLES30.glMapBufferRange(GLES30.GL_PIXEL_PACK_BUFFER, 0, size,
                    GLES30.GL_MAP_READ_BIT);
            if (mapped != null) {
                pixels.position(0);
                pixels.put(mapped);
                GLES30.glUnmapBuffer(GLES30.GL_PIXEL_PACK_BUFFER);
                deliver(pendingTimestampNs, pixels);
            }
        }
        GLES20.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, 0);
        pendingTimestampNs = timestampNs;
        index = previous;
    }

    @Override
    public void stopRecording() {
        if (pbos[0] != 0) {
            GLES20.glDeleteBuffers(2, pbos, 0);
            pbos[0] = 0;
            pbos[1] = 0;
        }
        pendingTimestampNs = -1;
        super.stopRecording();
    }
}
