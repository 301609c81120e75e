/*
 * Copies one texture onto a quad in the bound framebuffer, with the texture coordinates multiplied
 * by a 4x4 matrix in the vertex shader. The matrix starts as identity and can be replaced through
 * a constructor or setTransformMatrix. The texture target defaults to GL_TEXTURE_2D and can be
 * changed only by a constructor. init compiles the program on the current context and caches the
 * locations. draw binds the framebuffer, uses the program, calls onBeforeDraw, feeds the two
 * buffers, binds the texture to unit 0, uploads the matrix, draws and calls onAfterDraw. draw
 * neither clears nor sets a viewport, so the caller or onBeforeDraw must do both.
 */
package com.lm.fucamera.render;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.lm.camerabase.detect.DetectResult;
import com.lm.camerabase.utils.BitmapTextures;
import com.lm.camerabase.utils.LogUtils;

import java.nio.FloatBuffer;

public class NormalFrameRender implements FrameRender {

  private static final String TAG = "NormalFuCamFrameRender";

  //region vertex shader and fragment shader
  public static final String VERTEX_SHADER = "" +
          "attribute vec4 position;\n" +
          "attribute vec4 inputTextureCoordinate;\n" +
          "uniform mat4 textureTransform;\n" +
          " \n" +
          "varying vec2 textureCoordinate;\n" +
          " \n" +
          "void main()\n" +
          "{\n" +
          "    gl_Position = position;\n" +
          "    textureCoordinate = (textureTransform * inputTextureCoordinate).xy;\n" +
          "}";
  /**
   * Declares a sampler2D, so a renderer built with another textureTarget needs a fragment shader
   * with a matching sampler, passed through the three-argument constructor.
   */
  public static final String FRAGMENT_SHADER = "" +
          "varying highp vec2 textureCoordinate;\n" +
          " \n" +
          "uniform sampler2D inputImageTexture;\n" +
          " \n" +
          "void main()\n" +
          "{\n" +
          "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
          "}";
  //endregion

  public int viewWidth;
  public int viewHeight;
  protected int positionLocation;
  protected int inputTextureLocation;
  protected int texCoordLocation;
  protected int transformLocation;

  protected int program;

  protected String vertexShaderSource;
  protected String fragmentShaderSource;
  /**
   * Used both to bind the input texture and to unbind it after drawing.
   */
  private int textureTarget = GLES20.GL_TEXTURE_2D;

  protected boolean initialized;

  private long contextHandle;

  /**
   * Sixteen floats in column-major order, uploaded untransposed on every draw.
   */
  protected float[] transformMatrix;

  public NormalFrameRender(String vertexShader, String fragmentShader) {
    vertexShaderSource = vertexShader;
    fragmentShaderSource = fragmentShader;
    // The 2-float coordinates reach the shader as vec4 with w = 1, so the translation entries
    // apply, e.g. element 12 set to 0.5 shifts every s coordinate by 0.5.
    transformMatrix = new float[16];
    Matrix.setIdentityM(transformMatrix, 0);
  }

  public NormalFrameRender(String vertexShader, String fragmentShader,
                           int textureTarget) {
    this(vertexShader, fragmentShader);
    this.textureTarget = textureTarget;
  }

  public NormalFrameRender() {
    this(VERTEX_SHADER, FRAGMENT_SHADER);
  }

  public NormalFrameRender(float[] transform) {
    this(VERTEX_SHADER, FRAGMENT_SHADER);

    // A null or short array is logged and the matrix stays identity; only the first 16 elements of
    // a longer array are used.
    if (transform == null || transform.length < 16) {
      Log.e(TAG, "apply matrix argument error.");
      return;
    }

    System.arraycopy(transform, 0, transformMatrix, 0, 16);
  }

  /**
   * Same rules as the constructor; the new matrix is used from the next draw.
   */
  public void setTransformMatrix(float[] transform) {
    if (transform == null || transform.length < 16) {
      Log.e(TAG, "apply matrix argument error.");
      return;
    }

    System.arraycopy(transform, 0, transformMatrix, 0, 16);
  }

  @Override
  public void init() {
    // Recorded so destroy can detect it is running on another context.
    contextHandle = BitmapTextures.getContextHandle();

    program = BitmapTextures.loadProgram(vertexShaderSource, fragmentShaderSource);
    positionLocation = GLES20.glGetAttribLocation(program, "position");
    inputTextureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture");
    texCoordLocation = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
    transformLocation = GLES20.glGetUniformLocation(program, "textureTransform");
    initialized = true;
  }

  @Override
  public boolean isInitialized() {
    return initialized;
  }

  @Override
  public void onOutputSizeChanged(int width, int height) {
    viewWidth = width;
    viewHeight = height;
  }

  @Override
  public void draw(int frameBufferId, int textureId, FloatBuffer vertexBuffer,
                   FloatBuffer texCoordBuffer) {
    // Nothing is drawn before init.
    if (!initialized) {
      return;
    }
    // A negative id keeps whatever framebuffer is already bound.
    if (frameBufferId >= 0) {
      GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
    }
    GLES20.glUseProgram(program);
    // Runs after glUseProgram, so a subclass can set its own uniforms here.
    onBeforeDraw(frameBufferId, textureId, vertexBuffer, texCoordBuffer);
    // Rewound because GL reads from the buffer's current position; two tightly packed floats per
    // vertex.
    vertexBuffer.position(0);
    GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
    GLES20.glEnableVertexAttribArray(positionLocation);
    texCoordBuffer.position(0);
    GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
    GLES20.glEnableVertexAttribArray(texCoordLocation);

    // With -1, unit 0 keeps whatever texture was already bound to it.
    if (textureId != -1) {
      GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
      BitmapTextures.bindTexture(getTextureTarget(), textureId);
      GLES20.glUniform1i(inputTextureLocation, 0);
    }
    GLES20.glUniformMatrix4fv(transformLocation, 1, false, transformMatrix, 0);
    // Four strip vertices form the quad, so each buffer needs at least 8 floats.
    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    GLES20.glDisableVertexAttribArray(positionLocation);
    GLES20.glDisableVertexAttribArray(texCoordLocation);
    // Unbinds the texture on the currently active unit.
    BitmapTextures.bindTexture(getTextureTarget(), GLES20.GL_NONE);
    onAfterDraw(frameBufferId, textureId, vertexBuffer, texCoordBuffer);
  }

  @Override
  public void setDetectResult(DetectResult result, int cameraWidth, int cameraHeight) {
  }

  @Override
  public void setName(String name) {
  }

  @Override
  public void pause() {
  }

  @Override
  public void releaseNoGLESRes() {
  }

  @Override
  public void resume() {
  }

  @Override
  public void setPhoneDirection(int direction) {
  }

  @Override
  public void destroy() {
    // Cleared first, so any later draw returns at once.
    initialized = false;

    // Setting program to -1 makes a repeated destroy skip the deletion.
    if (program > 0) {
      GLES20.glDeleteProgram(program);
      program = -1;
    }

    long currentContext = BitmapTextures.getContextHandle();
    // A context mismatch is only logged; the method does not throw.
    if (currentContext != contextHandle) {
      LogUtils.e(TAG, "destroy filter on diff context " + this);
    }
  }

  private int getTextureTarget() {
    return textureTarget;
  }

  /**
   * Hook for subclasses, called before the vertex data is bound.
   */
  protected void onBeforeDraw(int frameBufferId, int textureId, FloatBuffer vertexBuffer,
                              FloatBuffer texCoordBuffer) {
  }

  /**
   * Hook for subclasses, called after drawing.
   */
  protected void onAfterDraw(int frameBufferId, int textureId, FloatBuffer vertexBuffer,
                             FloatBuffer texCoordBuffer) {
  }

}
