/*
 * Takes NV21 camera frames and clips them to the request's even-aligned crop rectangle. process
 * converts the clip, using the request's rotation and mirror, to an RGBA image at the detection
 * sample size for getPixels. process also stores the clip, rotation, mirror and matrix, and later
 * calls build on that state. getTexture renders the stored clip through an NV21 renderer into a
 * framebuffer pooled per thread, and getFrameBuffer converts the clip into a new buffer on every
 * call. YuvFrameRequest computes the crop rectangle and the rotation matrix, YuvFrameInfo copies a
 * source's size, crop and format, and YuvRenderInput hands the clip to the renderer.
 */
package com.lm.camerabase.frame;

import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.Matrix;

import com.lm.camerabase.common.CameraSettings;
import com.lm.camerabase.common.GlFramebuffer;
import com.lm.camerabase.detect.SampleSizeHelper;
import com.lm.camerabase.render.Nv21Renderer;
import com.lm.camerabase.render.Projection;
import com.lm.camerabase.render.Renderer;
import com.lm.camerabase.singleton.Releasable;
import com.lm.camerabase.singleton.SingletonReference;
import com.lm.camerabase.utils.JniYuvEntry;
import com.lm.camerabase.utils.PerfTimer;
import com.lm.camerabase.utils.PreviewLayout;
import com.lm.camerabase.utils.PreviewLayout.Size2;
import com.lm.camerabase.utils.YuvConverter;

import java.nio.ByteBuffer;

import static android.opengl.GLES20.GL_FRAMEBUFFER;
import static android.opengl.GLES20.glBindFramebuffer;
import static android.opengl.GLES20.glViewport;

/**
 * Yuv输入的帧数据处理
 *
 */

public class YuvFrameSource extends BaseFrameSource {
    /**
     * Set by the first process call that accepts its request; release leaves it set.
     */
    private boolean ready = false;
    /**
     * Crop size after rotation; getTexture's framebuffer uses this size, and the sample size is
     * derived from it.
     */
    private int mWidth = 0;
    private int mHeight = 0;
    private RectF cropRegion = new RectF(0, 0, 1, 1);
    /**
     * Size of the clip as cut from the source, before rotation. yuvBuffer, the converter input and
     * the renderer input all use it.
     */
    private int lastWidth = 0;
    private int lastHeight = 0;
    /**
     * Clipped NV21 frame of lastWidth * lastHeight * 3 / 2 bytes.
     */
    private ByteBuffer yuvBuffer = null;

    /**
     * Copies of the last request's matrix, rotation and mirror, used later by getTexture and
     * getFrameBuffer.
     */
    private float[] matrix = new float[16];
    private int rotation = 0;
    private boolean mirror = true;
    /**
     * Detection sample size in rotated orientation, derived from mWidth/mHeight.
     */
    private Size2 outputSize = new Size2(240, 320);
    private ByteBuffer rgbaBuffer;
    private YuvConverter converter = null;
    /**
     * Times each NV21-to-RGBA conversion in process.
     */
    private PerfTimer timer = new PerfTimer("yuv2Rgba_time");
    /**
     * Created lazily in getTexture; each pool is keyed by the calling thread's name with its own
     * suffix.
     */
    private SingletonReference<GlFramebuffer> fboPool = null;
    private SingletonReference<Renderer> rendererPool = null;
    private YuvRenderInput rendererInput = null;

    /**
     * 裁切NV21数据，并转换为缩放后的RGBA数据
     */
    @Override
    public void process(FrameRequest request) {
        if (!(request instanceof YuvFrameRequest)) return;
        YuvFrameRequest req = (YuvFrameRequest) request;
        // True when rotation is not a multiple of 180, e.g. 90 or 270; width and height are then
        // swapped below.
        boolean degreeChange = (req.rotation % 180 != 0);

        int newWidth = request.getRect().width();
        int newHeight = request.getRect().height();
        // Sizes and the detection sample size are recomputed only when the clip size or its
        // orientation changes.
        // mWidth/mHeight are in rotated orientation, e.g. a 480x640 clip at 90 degrees gives
        // 640x480.
        if (lastWidth != newWidth || lastHeight != newHeight
                || mWidth != (degreeChange ? newHeight : newWidth)
                || mHeight != (degreeChange ? newWidth : newHeight)) {
            lastWidth = newWidth;
            lastHeight = newHeight;
            mWidth = degreeChange ? newHeight : newWidth;
            mHeight = degreeChange ? newWidth : newHeight;
            CameraSettings.Dimension outSize = SampleSizeHelper.calcDetectSample(mWidth, mHeight);
            outputSize.width = outSize.width;
            outputSize.height = outSize.height;
        }

        if (req.cropRegion != null) {
            cropRegion.set(req.cropRegion);
        } else {
            cropRegion.set(0f, 0f, 1f, 1f);
        }

        // NV21 holds a full-size Y plane plus an interleaved VU plane of half that size, so
        // 640x480 needs 460,800 bytes.
        final int yuvSize = lastWidth * lastHeight * 3 / 2;
        if (yuvBuffer == null || yuvBuffer.capacity() != yuvSize) {
            yuvBuffer = ByteBuffer.allocate(yuvSize);
        }
        // The clip is cut at the rect origin from the full frame of getSize(). Without new data,
        // yuvBuffer keeps the previous clip, or zeros if it was just reallocated.
        if (req.yuvData != null) {
            JniYuvEntry.clipNv21(req.yuvData, req.getSize().width, req.getSize().height,
                    yuvBuffer.array(), req.getRect().left, req.getRect().top, lastWidth,
                    lastHeight);
        }

        // Stored so that getTexture and getFrameBuffer, which may run later, use this frame's
        // transform.
        System.arraycopy(req.matrix, 0, matrix, 0, 16);
        rotation = req.rotation;
        mirror = req.mirror;

        /* convert to rgba */
        final int rgbaSize = outputSize.width * outputSize.height * 4;
        if (rgbaBuffer == null || rgbaSize != rgbaBuffer.capacity()) {
            rgbaBuffer = ByteBuffer.allocate(rgbaSize);
        }
        // outputSize is in rotated orientation, so its dimensions are swapped back for 90 or 270
        // degrees (240x320 is passed as 320x240), and the converter applies rotation and mirror.
        int newOutWidth = degreeChange ? outputSize.height : outputSize.width;
        int newOutHeight = degreeChange ? outputSize.width : outputSize.height;
        if (converter == null) {
            converter = new YuvConverter();
        }
        timer.start();
        converter.convert(yuvBuffer.array(), lastWidth, lastHeight, req.rotation % 360, req.mirror,
                rgbaBuffer.array(), newOutWidth, newOutHeight, true);
        timer.stop();
        // Rewinds so readers of getPixels start at the first byte.
        rgbaBuffer.position(0);

        ready = true;
    }

    @Override
    public int getTexture() {
        // Returns -1 until process has produced a clip.
        if (!ready) return -1;
        if (fboPool == null) {
            // The pool builds its object on first get; the framebuffer starts at the current
            // rotated crop size.
            fboPool = new SingletonReference<GlFramebuffer>(
                    Thread.currentThread().getName() + "FBO") {
                @Override
                public Releasable create() {
                    return createFbo();
                }

                public GlFramebuffer createFbo() {
                    GlFramebuffer fbo = new GlFramebuffer(mWidth, mHeight);
                    fbo.create();
                    return fbo;
                }
            };
        }
        if(rendererPool == null) {
            // The renderer is an Nv21Renderer passed through the createRenderer hook and then
            // initialized.
            rendererPool = new SingletonReference<Renderer>(Thread.currentThread().getName() + "P") {
                @Override
                public Releasable create() {
                    return createRenderer();
                }

                public Renderer createRenderer() {
                    Nv21Renderer nv21Renderer = new Nv21Renderer();
                    Renderer renderer = YuvFrameSource.this.createRenderer(nv21Renderer);
                    renderer.init();
                    return renderer;
                }
            };
        }

        GlFramebuffer fbo = fboPool.get(); // thread singleton
        if (fbo == null) return -1;
        // The pooled framebuffer is kept across size changes, so it is resized to the current
        // rotated crop size.
        if(mWidth != fbo.getWidth() || mHeight != fbo.getHeight()) {
            fbo.resize(mWidth, mHeight);
        }

        glBindFramebuffer(GL_FRAMEBUFFER, fbo.getFramebufferId());
        glViewport(0, 0, mWidth, mHeight);
        Renderer renderer = rendererPool.get();
        if(renderer == null) return -1;
        if(rendererInput == null) {
            rendererInput = new YuvRenderInput();
        }
        // The renderer reads the unrotated clip (lastWidth x lastHeight) and applies the stored
        // matrix while drawing into the mWidth x mHeight framebuffer.
        rendererInput.buffer = yuvBuffer;
        rendererInput.mWidth = lastWidth;
        rendererInput.mHeight = lastHeight;

        renderer.setMatrix(matrix);
        renderer.draw(rendererInput);
        glBindFramebuffer(GL_FRAMEBUFFER, 0);
        // The texture is redrawn on every call, so it shows the clip from the latest process.
        return fbo.getTextureId();
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public ByteBuffer getPixels(Size2 getSize) {
        getSize.width = outputSize.width;
        getSize.height = outputSize.height;
        return rgbaBuffer;
    }

    @Override
    public ByteBuffer getFrameBuffer() {
        if(!ready) return null;
        // Allocates a new lastWidth * lastHeight * 4 buffer on every call, e.g. 1,228,800 bytes
        // for 640x480, and fills it from the stored clip using the stored rotation and mirror.
        ByteBuffer buffer = ByteBuffer.allocate(lastWidth * lastHeight * 4);
        JniYuvEntry.nv21RotateAndScaleToAbgr(yuvBuffer.array(), lastWidth, lastHeight, rotation, mirror, buffer.array(), lastWidth, lastHeight);
        return buffer;
    }

    @Override
    public int width() {
        return mWidth;
    }

    @Override
    public int height() {
        return mHeight;
    }

    @Override
    public RectF getCropRegion() {
        return cropRegion;
    }

    @Override
    public void release() {
        // Only the per-thread pools are freed; yuvBuffer, rgbaBuffer and ready keep their values.
        if (fboPool != null){
            fboPool.release();
            fboPool = null;
        }
        if(rendererPool != null) {
            rendererPool.release();
            rendererPool = null;
        }
    }

    /**
     * Hook for subclasses to wrap the NV21 renderer; by default the projection itself is returned,
     * and init is called on whatever this returns.
     */
    protected Renderer createRenderer(Projection projection) {
        return projection; // do nothing
    }

    /** FrameSource请求 */
    public static class YuvFrameRequest implements FrameRequest {

        /**
         * Full NV21 frame of getSize(); process clips it at getRect() and skips clipping when this
         * is null.
         */
        public byte[] yuvData = null;

        /**
         * Unrotated source size; unlike FboFrameRequest, update never swaps it.
         */
        private Size2 srcSize = new Size2();
        private Rect rect = new Rect();
        private int sourceWidth;
        private int sourceHeight;
        private int targetWidth;
        private int targetHeight;

        private int rotation;
        /**
         * Starts false, so a first update with rotation 0, mirror false, zero sizes and a null
         * crop returns early.
         */
        private boolean mirror;
        private RectF cropRegion;

        /**
         * Crop mapped into the axes of the unrotated buffer; it is read only when cropRegion is
         * non-null.
         */
        private RectF normCrop = new RectF(0f, 0f, 1f, 1f);

        /**
         * Texture matrix that rotates about the center of the unit square; process copies it for
         * getTexture.
         */
        private final float[] matrix = new float[16]; // target matrix

        // 构造矩阵值
        @Override
        public void update(int rotation, boolean mirror, int sourceWidth, int sourceHeight,
                           int targetWidth, int targetHeight, RectF cropRegion) {

            // Skips recomputing when nothing changed; cropRegion is compared by reference, so
            // changes to the same RectF object are not seen.
            if (rotation == this.rotation && mirror == this.mirror && sourceWidth == this.sourceWidth
                    && sourceHeight == this.sourceHeight && targetWidth == this.targetWidth
                    && targetHeight == this.targetHeight && cropRegion == this.cropRegion) {
                return;
            }

            this.rotation = rotation;
            this.mirror = mirror;
            this.sourceWidth = sourceWidth;
            this.sourceHeight = sourceHeight;
            this.targetWidth = targetWidth;
            this.targetHeight = targetHeight;
            this.cropRegion = cropRegion;
            srcSize.width = this.sourceWidth;
            srcSize.height = this.sourceHeight;
            // rect, crop from input and fixed input ratio

            boolean degreeChange = (rotation % 180 != 0);
            if (degreeChange) {
                // rotation % 270 == 0 holds for 270 and not for 90, so only 270 gets the reversed
                // mapping.
                boolean isDegree270 = (rotation % 270 == 0);
                // For 270, the crop's y becomes x counted from the far edge, e.g. (0.1, 0.2, 0.5,
                // 0.6) becomes (0.4, 0.1, 0.8, 0.5). For 90, x and y simply swap, giving (0.2,
                // 0.1, 0.6, 0.5).
                if (isDegree270 && cropRegion != null) {
                    // 如果是旋转270度，输入的裁切坐标也需要做验算
                    normCrop.set(1 - cropRegion.bottom, cropRegion.left, 1 - cropRegion.top, cropRegion.right);
                } else if (cropRegion != null) {
                    normCrop.set(cropRegion.top, cropRegion.left, cropRegion.bottom, cropRegion.right);
                }
                // The target is swapped rather than the source, so the aspect ratio is taken in
                // the unrotated buffer's orientation.
                int tmp = targetHeight;
                targetHeight = targetWidth;
                targetWidth = tmp;
            } else if (cropRegion != null) {
                normCrop.set(cropRegion);
            }

            // Builds translate(0.5) * rotate * optional x mirror * translate(-0.5), so rotation
            // and mirroring happen about the center (0.5, 0.5); the flip is added when mirror is
            // false.
            Matrix.setIdentityM(matrix, 0);
            Matrix.translateM(matrix, 0, .5f, .5f, 0);
            Matrix.rotateM(matrix, 0, rotation, 0, 0, 1);
            if (!mirror) {
                Matrix.scaleM(matrix, 0, -1, 1, 1);
            }
            Matrix.translateM(matrix, 0, -.5f, -.5f, 0);

            // dstSize receives the area of the source fitted to the target aspect ratio, which is
            // centered before the crop is applied.
            PreviewLayout.fitSize(dstSize, sourceWidth, sourceHeight, PreviewLayout.aspectRatio(targetWidth, targetHeight));
            rect.left = (sourceWidth - dstSize.width) / 2;
            rect.top = (sourceHeight - dstSize.height) / 2;
            if (cropRegion != null) {
                rect.left += (int) (normCrop.left * dstSize.width);
                rect.top += (int) (normCrop.top * dstSize.height);
                rect.right = rect.left + (int) (normCrop.width() * dstSize.width);
                rect.bottom = rect.top + (int) (normCrop.height() * dstSize.height);
            } else {
                rect.right = rect.left + dstSize.width;
                rect.bottom = rect.top + dstSize.height;
            }
            // NV21 has one VU pair per 2x2 block, so an odd left or top moves back by one pixel
            // (e.g. 81 becomes 80), keeping the clip on chroma boundaries.
            rect.offset(rect.left % 2 != 0 ? -1 : 0, rect.top % 2 != 0 ? -1 : 0);
            final int width = rect.width();
            // Width and height are rounded down to multiples of 8, e.g. 479 becomes 472.
            final int fixedWidth = alignToEight(width);
            if (width != fixedWidth) {
                rect.right = rect.left + fixedWidth;
            }
            final int height = rect.height();
            final int fixedHeight = alignToEight(height);
            if (height != fixedHeight) {
                rect.bottom = rect.top + fixedHeight;
            }

        }

        /**
         * Rounds toward zero to a multiple of 8: 100 gives 96, and 16 stays 16.
         */
        private int alignToEight(int value) {
            int offset = value % 8;
            return offset != 0 ? value - offset : value;
        }

        @Override
        public Size2 getSize() {
            return srcSize;
        }

        // 获取输入的裁切矩形
        @Override
        public Rect getRect() {
            final int width = rect.width();
            final int height = rect.height();
            // Falls back to the whole source, and stores that in rect, when the clip starts at a
            // negative position, is under 8 pixels in either direction or is larger than the
            // source; a 4-pixel-wide clip, for example, becomes the full frame.
            if (rect.left < 0 || rect.top < 0 || width < 8 || height < 8 || width > srcSize.width || height > srcSize.height) {
                rect.set(0, 0, srcSize.width, srcSize.height);
            }
            return rect;
        }

        /**
         * Scratch output of PreviewLayout.fitSize, reused across updates.
         */
        private Size2 dstSize = new Size2();
    }

    /** 帧信息 */
    public static class YuvFrameInfo implements FrameInfo2 {

        private int orientation = 0;
        private int mWidth = 0;
        private int mHeight = 0;
        private RectF cropRegion = new RectF(0f, 0f, 1f, 1f);
        private ByteBuffer buffer = null;
        private int format = FORMAT_DEFAULT;

        @Override
        public void setOrientation(int orientation) {
            this.orientation = orientation;
        }

        @Override
        public FrameInfo2 copyFrom(FrameSource source) {
            // Only BaseFrameSource subclasses are accepted; any other FrameSource throws
            // ClassCastException.
            BaseFrameSource frameSource = (BaseFrameSource) source;
            mWidth = frameSource.width();
            mHeight = frameSource.height();
            if (frameSource.getCropRegion() != null) {
                cropRegion.set(frameSource.getCropRegion());
            }
            format = frameSource.getFormat();
            if(format == FORMAT_NV21) {
                // For a YuvFrameSource this converts the stored clip into a new buffer on every
                // copy.
                buffer = frameSource.getFrameBuffer();
            } else {
                buffer = null;
            }
            return this;
        }

        @Override
        public int getWidth() {
            return mWidth;
        }

        @Override
        public int getHeight() {
            return mHeight;
        }

        @Override
        public RectF getCropRegion() {
            return cropRegion;
        }

        @Override
        public ByteBuffer getBuffer() {
            return buffer;
        }

        @Override
        public int getFormat() {
            return format;
        }
    }

    /**
     * Yuv 数据流向NV21接口
     */
    public static class YuvRenderInput implements Nv21Renderer.Nv21Frame {
        /**
         * getTexture fills these with the clip buffer and its unrotated size before each draw.
         */
        private ByteBuffer buffer = null;
        private int mWidth;
        private int mHeight;

        @Override
        public ByteBuffer getBuffer() {
            return buffer;
        }

        @Override
        public int width() {
            return mWidth;
        }

        @Override
        public int height() {
            return mHeight;
        }
    }
}
