/*
 * Reads a rendered frame back into an ARGB_8888 Bitmap through an OpenGL ES 3.0 pixel pack buffer.
 * init builds on the base reader's framebuffer and adds two PBOs of mSize bytes, a full-screen
 * quad, a second framebuffer outputFrame and a NormalFrameRender. captureBitmap lets the callback
 * render into the base framebuffer, copies its texture into outputFrame with the renderer, reads
 * the pixels into a PBO, maps that buffer and copies it into the bitmap in native code. Every call
 * needs the GL context that created these objects to be current.
 */
package com.lm.fucamera.reader;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.os.Build;

import com.lm.camerabase.common.FrameData;
import com.lm.camerabase.common.GlFramebuffer;
import com.lm.camerabase.utils.JniEntryV2;
import com.lm.camerabase.utils.LogUtils;
import com.lm.camerabase.utils.GlConstants;
import com.lemon.faceu.openglfilter.gpuimage.util.TextureRotationUtil;
import com.lm.fucamera.render.NormalFrameRender;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class PboPixelsReader extends PixelsReader {

  private final String TAG = "PBOPixelsReader";

  // Native Memory Buffers 索引
  private int pboIndex;

  // 像素缓存区
  private IntBuffer pboIds;

  // 顶点数据
  private FloatBuffer vertexBuffer;
  // 纹理坐标
  private FloatBuffer texCoordBuffer;

  protected GlFramebuffer outputFrame;

  private NormalFrameRender renderer;

  public PboPixelsReader() {
    pboIndex = 0;
  }

  @Override
  public void init(int width, int height) {
    // Skips all work when the size is unchanged and the base framebuffer still matches it, so
    // calling init every frame is cheap.
    if (width == mWidth && height == mHeight && isSizeMatched()) {
      return;
    }
    // super.init calls release(), which dispatches to the override below, so the old PBOs,
    // outputFrame and renderer are freed before new ones are made; it also sets mSize.
    super.init(width, height);
    pboIds = IntBuffer.allocate(2);
    GLES30.glGenBuffers(2, pboIds);   // 创建采样要用的PBO ID
    GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, pboIds.get(0));
    // Each PBO holds one full RGBA frame, e.g. 1280x720 gives 1280*720*4 = 3,686,400 bytes.
    GLES30.glBufferData(GLES30.GL_PIXEL_PACK_BUFFER, mSize, null, GLES30.GL_STATIC_READ);
    GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, pboIds.get(1));
    GLES30.glBufferData(GLES30.GL_PIXEL_PACK_BUFFER, mSize, null, GLES30.GL_STATIC_READ);
    // Unbinds the pack buffer so that other glReadPixels calls write to client memory rather than
    // into a PBO.
    GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, 0);
    pboIndex = 0;

    // glVertexAttribPointer needs a direct buffer in native byte order; 4 bytes per float.
    vertexBuffer = ByteBuffer.allocateDirect(GlConstants.CUBE.length * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer();
    vertexBuffer.put(GlConstants.CUBE).position(0);

    float[] textureMatrix = TextureRotationUtil.getRotation(FrameData.NORMAL, false, false);
    texCoordBuffer = ByteBuffer.allocateDirect(textureMatrix.length * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer();
    texCoordBuffer.put(textureMatrix).position(0);

    // Same size as the base framebuffer, so the copy drawn by the renderer maps pixel for pixel.
    outputFrame = new GlFramebuffer(mWidth, mHeight).create();
    renderer = new NormalFrameRender();
    renderer.init();
    renderer.onOutputSizeChanged(mWidth, mHeight);
  }

  @Override
  public void release() {
    super.release();
    if (pboIds != null) {
      GLES30.glDeleteBuffers(2, pboIds);
      pboIds = null;
    }
    pboIndex = 0;
    if (outputFrame != null) {
      outputFrame.destroy();
      outputFrame = null;
    }
    if (renderer != null) {
      // Must run on the GL thread, since destroy deletes the shader program.
      renderer.releaseNoGLESRes();
      renderer.destroy();
      renderer = null;
    }
  }

  @Override
  public Bitmap captureBitmap(TextureCallback textureCallback) {
    // The callback draws the frame into the base framebuffer.
    textureCallback.onTextureReady(frame.getFramebufferId());
    GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);

    // Draws the base framebuffer's texture into outputFrame; the renderer binds outputFrame itself
    // because its id is non-negative.
    renderer.draw(outputFrame.getFramebufferId(), frame.getTextureId(), vertexBuffer, texCoordBuffer);

    // Waits for the draw to finish before the pixels are read back.
    GLES20.glFinish();
    LogUtils.i(TAG,"glReadPixels");
    // 读取像素到PBO
    GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, pboIds.get(pboIndex));
    JniEntryV2.glReadPixels(0, 0, mWidth, mHeight, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE);
    // Maps the whole mSize range read-only; the result is null if mapping fails.
    ByteBuffer dataBuffer = (ByteBuffer) GLES30.glMapBufferRange(GLES30.GL_PIXEL_PACK_BUFFER, 0,
            mSize, GLES30.GL_MAP_READ_BIT);

    LogUtils.i(TAG,"capture width = " + mWidth + " height = " + mHeight);
    Bitmap result = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);

    // If mapping failed, the bitmap is returned with no pixels copied into it.
    if (dataBuffer != null) {
      JniEntryV2.copyPixelsFromPBOByteBuffer(result, dataBuffer, mSize);
      //将已经拷贝完数据的PBO解除与Native内存Buffer的map
      GLES30.glUnmapBuffer(GLES30.GL_PIXEL_PACK_BUFFER);
    }
    //解绑Buffers中的PBO
    GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, 0);
    return result;
  }

}
