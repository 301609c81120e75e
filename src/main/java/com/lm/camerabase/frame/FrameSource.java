/*
 * Defines the contract that frame sources implement. process takes a FrameRequest whose update has
 * already turned rotation, mirror, source and target sizes and a normalized crop into a pixel
 * rectangle. The source then exposes the result as a texture, an RGBA pixel buffer or a frame
 * buffer. The format set through setFormat decides whether FrameInfo2.copyFrom takes the source's
 * frame buffer, so an info object can carry size, crop, format and data on its own.
 * Implementations hold GL objects, so release must be called to free them.
 */
package com.lm.camerabase.frame;

import android.graphics.Rect;
import android.graphics.RectF;

import com.lm.camerabase.utils.PreviewLayout.Size2;

import java.nio.ByteBuffer;

/**
 * 帧数据处理类
 */

public interface FrameSource {
    /**
     * 默认图像格式，为输入源图像格式
     */
    int FORMAT_DEFAULT = 0x10;

    /**
     * 输出格式为Nv21格式
     */
    int FORMAT_NV21 = 0x11;

    /**
     * 输出格式为纹理ID
     */
    int FORMAT_TEXTURE = 0x12;

    /**
     * 输出格式为Buffer数据
     */
    int FORMAT_BUFFER = 0x13;

    /**
     * 将帧数据缩放到当前设定值的大小
     */
    void process(FrameRequest request);

    /**
     * 获取纹理ID
     */
    int getTexture();

    /**
     * 是否已经准备好，做好随时输出帧的准备
     */
    boolean isReady();

    /**
     * 输出帧编码数据到缓存中
     */
    ByteBuffer getFrameBuffer();

    /**
     * 获取读取像素内容到
     *
     * @param size 如果size大小不在可控范围内，size内容会被修改
     */
    ByteBuffer getPixels(Size2 size);

    /**
     * 获取输出帧的裁剪方框
     */
    RectF getCropRegion();

    /**
     * 获取输出帧的宽
     */
    int width();

    /**
     * 设置输出帧的格式，取值为{@link #FORMAT_DEFAULT}, {@link #FORMAT_NV21}, {@link #FORMAT_TEXTURE}
     */
    void setFormat(int format);

    /**
     * 获取帧的格式，取值为{@link #FORMAT_DEFAULT}, {@link #FORMAT_NV21}, {@link #FORMAT_TEXTURE}
     */
    int getFormat();

    /**
     * 获取输出帧的高
     */
    int height();

    /**
     * Both implementations free their pooled GL objects here; the FBO source also destroys its
     * framebuffers and pixel buffer and clears its ready flag.
     */
    void release();

    /**
     * FrameSource请求
     */
    interface FrameRequest {
        /**
         * 更新裁剪方框
         */
        void update(int rotation, boolean mirror, int sourceWidth, int sourceHeight, int targetWidth, int targetHeight, RectF cropRegion);

        /**
         * 输入帧的尺寸
         */
        Size2 getSize();

        /**
         * 裁切后的矩形尺寸
         */
        Rect getRect();
    }

    /**
     * Per-frame copy of a source's size, crop and format, plus its frame buffer for FORMAT_NV21,
     * filled by copyFrom.
     */
    interface FrameInfo2 {
        int MODE_DEFAULT = 0x01;

        /**
         * 设置旋转角度
         */
        void setOrientation(int orientation);

        /**
         * 拷贝帧数据
         */
        FrameInfo2 copyFrom(FrameSource source);

        /**
         * 获取帧图像宽度
         */
        int getWidth();

        /**
         * 获取帧图像高度
         */
        int getHeight();

        /**
         * 获取帧图像数据
         */
        ByteBuffer getBuffer();

        /**
         * 获取裁剪方框
         */
        RectF getCropRegion();

        /**
         * 获取数据的格式
         */
        int getFormat();
    }
}
