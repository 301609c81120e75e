/*
 * Base reader that turns an offscreen framebuffer's contents into an ARGB_8888 Bitmap with a plain
 * glReadPixels. init allocates a framebuffer of the given size and records mSize at four bytes per
 * pixel. captureBitmap hands that framebuffer's id to a TextureCallback to draw into, reads RGBA
 * into a heap buffer, passes it through native processing and copies it into the bitmap. release
 * zeroes the sizes, so the next init always rebuilds.
 */
package com.lm.fucamera.reader;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.lm.camerabase.common.GlFramebuffer;
import com.lm.camerabase.utils.JniYuvEntry;
import com.lm.camerabase.utils.LogUtils;

import java.nio.ByteBuffer;

public class PixelsReader {
  private final String TAG = "PixelsReader";
  // 图片高
  protected int mHeight;
  // 图片宽
  protected int mWidth;
  // 图片尺寸大小
  protected int mSize;
  protected GlFramebuffer frame;

  public void init(int width, int height) {
    // Rebuilds only when the size differs or the framebuffer is gone or mismatched.
    if (width == mWidth && height == mHeight && isSizeMatched()) {
      return;
    }
    // Overridable, so a subclass's release also runs here.
    release();
    mWidth = width;
    mHeight = height;
    // Four bytes per RGBA pixel, e.g. 720x1280 gives 3,686,400 bytes.
    mSize = mWidth * mHeight * 4;
    frame = new GlFramebuffer(mWidth, mHeight).create();
  }

  public void release() {
    if (frame != null) {
      frame.destroy();
      frame = null;
    }
    mWidth = 0;
    mHeight = 0;
    mSize = 0;
  }

  public Bitmap captureBitmap(TextureCallback textureCallback) {
    // A heap buffer, so bb.array() below has a backing array.
    ByteBuffer bb = ByteBuffer.allocate(mSize);
    textureCallback.onTextureReady(frame.getFramebufferId());
    GLES20.glFinish();
    LogUtils.i(TAG,"glReadPixels");
    // Reads from whichever framebuffer is bound when the callback returns.
    GLES20.glReadPixels(0, 0, mWidth, mHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, bb);
    LogUtils.i(TAG,"capture width = " + mWidth + " height = " + mHeight);
    Bitmap b = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);

    JniYuvEntry.invertRgba(bb.array(), mWidth, -mHeight);

    b.copyPixelsFromBuffer(bb);

    return b;
  }

  /**
   * False after release, because frame is null, which forces the next init to rebuild.
   */
  protected boolean isSizeMatched() {
    return frame != null
            && frame.getWidth() == mWidth
            && frame.getHeight() == mHeight;
  }

  /**
   * Returns -1 while no framebuffer exists.
   */
  public int getTextureId(){
    if (frame != null) {
      return frame.getTextureId();
    }
    return -1;
  }
}
