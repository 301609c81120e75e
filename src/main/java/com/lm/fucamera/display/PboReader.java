/*
 * Reads a texture back to CPU memory through OpenGL ES 3 pixel buffer objects. init needs a
 * current ES 3 context; it allocates two pack buffers of width times height RGBA bytes, an
 * offscreen framebuffer and a NormalFrameRender. renderToPbo draws the texture into that
 * framebuffer and reads readRect into a pack buffer. Once canRead is true, readToBitmap maps that
 * buffer and copies it into a bitmap. release frees every GL object.
 */
package com.lm.fucamera.display;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLES30;
import android.opengl.GLES31;

import com.lm.camerabase.common.FrameData;
import com.lm.camerabase.common.GlFramebuffer;
import com.lm.camerabase.utils.GlConstants;
import com.lm.camerabase.utils.JniEntryV2;
import com.lemon.faceu.openglfilter.gpuimage.util.TextureRotationUtil;
import com.lm.fucamera.render.NormalFrameRender;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * TextureBuffer to ByteBuffer
 */
@TargetApi(18)
public class PboReader {
    private NormalFrameRender renderer;
    private FloatBuffer cubeBuffer;
    private FloatBuffer texBuffer;
    private GlFramebuffer renderTarget;
    private IntBuffer pboIds;
    private int readIndex;
    private int writeIndex;
    private int pboSize;
    private boolean readable = false;

    private int mWidth;
    private int mHeight;

    /**
     * The region read back by both renderToPbo and readToBitmap. It must fit inside width by
     * height, since each buffer holds only that many pixels.
     */
    private Rect readRect;

    public PboReader(int width, int height, Rect readRect) {
        mWidth = width;
        mHeight = height;
        this.readRect = readRect;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public void init() {
        cubeBuffer = ByteBuffer.allocateDirect(GlConstants.CUBE.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        cubeBuffer.put(GlConstants.CUBE).position(0);
        float[] textureCoordinates = TextureRotationUtil.getRotation(FrameData.NORMAL, false, false);
        texBuffer = ByteBuffer.allocateDirect(textureCoordinates.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        texBuffer.put(textureCoordinates).position(0);

        // Four bytes per RGBA pixel, so 720x1280 gives 3,686,400 bytes per buffer. glBufferData
        // with null data only reserves the storage.
        pboSize = mWidth * mHeight * 4;
        pboIds = IntBuffer.allocate(2);
        GLES30.glGenBuffers(2, pboIds);
        GLES30.glBindBuffer(GLES31.GL_PIXEL_PACK_BUFFER, pboIds.get(0));
        GLES30.glBufferData(GLES31.GL_PIXEL_PACK_BUFFER, pboSize, null, GLES31.GL_STREAM_READ);
        GLES30.glBindBuffer(GLES31.GL_PIXEL_PACK_BUFFER, pboIds.get(1));
        GLES30.glBufferData(GLES31.GL_PIXEL_PACK_BUFFER, pboSize, null, GLES31.GL_STREAM_READ);
        GLES30.glBindBuffer(GLES31.GL_PIXEL_PACK_BUFFER, 0);


        renderTarget = new GlFramebuffer(mWidth, mHeight).create();
        renderer = new NormalFrameRender();
        renderer.init();
        renderer.onOutputSizeChanged(mWidth, mHeight);

        readIndex = 0;
        writeIndex = 1;
    }


    public boolean canRead() {
        return readable;
    }

    /**
     * Maps the first readRect width times height times 4 bytes of the read buffer (100x50 gives
     * 20,000) and copies them into the bitmap. If the map fails, the copy is skipped, but the
     * buffer is still unmapped and unbound. Call this only after canRead returns true.
     */
    public void readToBitmap(Bitmap bitmap) {
        GLES30.glBindBuffer(GLES31.GL_PIXEL_PACK_BUFFER, pboIds.get(readIndex));
        int bufferSize = readRect.width() * readRect.height() * 4;
        ByteBuffer buffer = (ByteBuffer) GLES30.glMapBufferRange(GLES31.GL_PIXEL_PACK_BUFFER, 0, bufferSize, GLES31.GL_MAP_READ_BIT);
        if (buffer != null) {
            JniEntryV2.copyPixelsFromPBOByteBuffer(bitmap, buffer, bufferSize);
        }
        GLES30.glUnmapBuffer(GLES31.GL_PIXEL_PACK_BUFFER);
        unbindPbo();
    }

    /**
     * 渲染到pbo
     */
    public void renderToPbo(int textureId) {
        if (renderer == null || renderTarget == null) return;
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
        // Draws into the offscreen framebuffer, whose id is passed to this draw overload.
        renderer.draw(renderTarget.getFramebufferId(), textureId, cubeBuffer, texBuffer);

        GLES30.glBindBuffer(GLES31.GL_PIXEL_PACK_BUFFER, pboIds.get(readIndex));
        //读取像素到PBO
        JniEntryV2.glReadPixels(readRect.left, readRect.top, readRect.width(), readRect.height(), GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE);
        unbindPbo();
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
        readable = true;
    }

    /**
     * Each part is set to null after it is freed, so a repeated call skips it; canRead returns
     * false afterwards.
     */
    public void release() {
        if (pboIds != null) {
            GLES30.glDeleteBuffers(2, pboIds);
            pboIds = null;
        }
        if (renderTarget != null) {
            renderTarget.destroy();
            renderTarget = null;
        }

        if (renderer != null) {
            renderer.releaseNoGLESRes();
            renderer.destroy();
            renderer = null;
        }
        readable = false;
    }

    private void unbindPbo() {
        GLES30.glBindBuffer(GLES31.GL_PIXEL_PACK_BUFFER, 0);
    }
}
