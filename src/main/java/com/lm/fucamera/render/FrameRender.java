/*
 * Contract for a GL renderer that draws a textured quad into a framebuffer. init builds the GL
 * state, onOutputSizeChanged records the size, draw renders, and destroy frees the state. The
 * other methods carry pause and resume, naming, orientation and detection results.
 */
package com.lm.fucamera.render;

import com.lm.camerabase.detect.DetectResult;

import java.nio.FloatBuffer;

public interface FrameRender {

  String MODE_NORMAL = "NORMAL";
  String MODE_CAPTURE = "CAPTURE";

  /**
   * 初始化
   */
  void init();

  /**
   * 初始化完成
   */
  boolean isInitialized();

  /**
   * 设置名字
   */
  void setName(String name);

  /**
   * 输出宽高变化
   */
  void onOutputSizeChanged(int width, int height);

  /**
   * 绘制
   */
  void draw(int frameBufferId, int textureId, FloatBuffer vertexBuffer, FloatBuffer texCoordBuffer);

  /**
   * 暂停
   */
  void pause();

  /**
   * 释放无GLES资源
   */
  void releaseNoGLESRes();

  /**
   * 恢复
   */
  void resume();

  /**
   * 设置方向
   */
  void setPhoneDirection(int phoneDirection);

  /**
   * 设置检测结果
   */
  void setDetectResult(DetectResult result, int cameraWidth, int cameraHeight);

  /**
   * 销毁
   */
  void destroy();
}
