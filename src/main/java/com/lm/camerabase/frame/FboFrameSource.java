/*
 * Renders an input texture through a renderer into two offscreen framebuffers. The first is at the
 * request's crop-rectangle size, and getTexture exposes its texture. The second is at a smaller
 * detection sample size, and its pixels are read back into an RGBA buffer for getPixels. process
 * does all the drawing, so it needs a current GL context. The renderer is created lazily through
 * SingletonReference and passed through the protected createRenderer hook. FboFrameRequest turns
 * rotation, mirror, source and target sizes plus a normalized crop into the pixel rectangle that
 * process uses, and FboFrameInfo copies a source's size, crop, format and optional buffer.
 */
package com.lm.camerabase.frame;

import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.lm.camerabase.common.CameraSettings;
import com.lm.camerabase.common.GlFramebuffer;
import com.lm.camerabase.detect.SampleSizeHelper;
import com.lm.camerabase.render.Projection;
import com.lm.camerabase.render.Renderer;
import com.lm.camerabase.render.TextureRenderer;
import com.lm.camerabase.singleton.Releasable;
import com.lm.camerabase.singleton.SingletonReference;
import com.lm.camerabase.utils.JniYuvEntry;
import com.lm.camerabase.utils.PreviewLayout;
import com.lm.camerabase.utils.PreviewLayout.Size2;

import java.nio.ByteBuffer;

import static android.opengl.GLES20.GL_FRAMEBUFFER;
import static android.opengl.GLES20.GL_RGBA;
import static android.opengl.GLES20.GL_UNSIGNED_BYTE;
import static android.opengl.GLES20.glBindFramebuffer;
import static android.opengl.GLES20.glFinish;
import static android.opengl.GLES20.glReadPixels;
import static android.opengl.GLES20.glViewport;

/**
 * FBO流输入的帧数据处理
 */

public class FboFrameSource extends BaseFrameSource {
    /**
     * Set only after process finishes both draws and the read-back; release clears it.
     */
    private boolean ready = false;
    /**
     * Size of the request's crop rectangle, which is also the size of sourceTarget and of the
     * pixels that setFormat and readPixels read.
     */
    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * Normalized crop copied from the last request; it is the full frame when the request has
     * none.
     */
    private RectF cropRegion = new RectF(0, 0, 1, 1);
    private GlFramebuffer outputTarget = null;
    private GlFramebuffer sourceTarget = null;
    /**
     * Detection sample size derived from mWidth/mHeight; 240x320 applies only until process first
     * sees a new size.
     */
    private Size2 outputSize = new Size2(240, 320);
    /**
     * RGBA read-back of outputTarget, outputSize.width * outputSize.height * 4 bytes, reused while
     * that size holds so getPixels keeps returning the same instance.
     */
    private ByteBuffer rgbaBuffer;
    /**
     * Filled by setFormat(FORMAT_NV21) from a read of sourceTarget at that moment; process does
     * not refresh it.
     */
    private ByteBuffer flippedBuffer;
    private SingletonReference<Renderer> rendererPool = null;

    /**
     * process overwrites this on every frame with the texture matrix built from the request.
     */
    private final float[] identityMatrix = new float[16];
    private final float[] mvpMatrix = new float[16];
    /**
     * The constructor sets a plain x mirror here, but computeFlipMatrix replaces it on every
     * process call.
     */
    private final float[] flipMatrix = new float[16];
    private final float[] finalMatrix = new float[16];

    public FboFrameSource() {
        Matrix.setIdentityM(identityMatrix, 0);
        Matrix.setIdentityM(mvpMatrix, 0);
        Matrix.setIdentityM(flipMatrix, 0);
        // mirror along x
        Matrix.translateM(flipMatrix, 0, 1f, 0f, 0f);
        Matrix.scaleM(flipMatrix, 0, -1f, 1f, 1f);
        Matrix.setIdentityM(finalMatrix, 0);
    }

    @Override
    public void process(FrameRequest request) {
        // Other request types are ignored and leave ready unchanged.
        if(!(request instanceof FboFrameRequest)) return;
        FboFrameRequest req = (FboFrameRequest) request;

        int newWidth = request.getRect().width();
        int newHeight = request.getRect().height();
        // The sample size is recomputed only when the crop rectangle's size changes.
        if (mWidth != newWidth || mHeight != newHeight) {
            mWidth = newWidth;
            mHeight = newHeight;
            CameraSettings.Dimension outSize = SampleSizeHelper.calcDetectSample(mWidth, mHeight);
            outputSize.width = outSize.width;
            outputSize.height = outSize.height;
        }

        if (req.cropRegion != null) {
            cropRegion.set(req.cropRegion);
        } else {
            cropRegion.set(0f, 0f, 1f, 1f);
        }

        final int rgbaSize = outputSize.width * outputSize.height * 4;
        if (rgbaBuffer == null || rgbaSize != rgbaBuffer.capacity()) {
            rgbaBuffer = ByteBuffer.allocate(rgbaSize);
        }

        // The pool is constructed with the thread that first calls process and creates its
        // renderer on first get; the TextureRenderer goes through the createRenderer hook and is
        // then initialized.
        if(rendererPool == null) {
            rendererPool = new SingletonReference<Renderer>(Thread.currentThread()) {
                @Override
                public Releasable create() {
                    return createRenderer();
                }

                public Renderer createRenderer() {
                    TextureRenderer textureRenderer = new TextureRenderer();
                    Renderer renderer = FboFrameSource.this.createRenderer(textureRenderer);
                    renderer.init();
                    return renderer;
                }
            };
        }

        Renderer renderer = rendererPool.get();
        // Without a renderer the frame is skipped and ready keeps its previous value.
        if(renderer == null) return;
        // Runs after the size update above so both targets match mWidth/mHeight and outputSize
        // before anything is drawn.
        ensureTargets();
        // The request's source size, crop rectangle, rotation and mirror become a texture matrix,
        // which is then multiplied with the caller's mvpMatrix.
        PreviewLayout.buildTextureMatrix(identityMatrix, req.getSize(), req.getRect(), req.rotation, req.mirror);
        Matrix.multiplyMM(mvpMatrix, 0, identityMatrix, 0, req.mvpMatrix, 0);

        // First pass draws at the crop size into sourceTarget, whose texture getTexture returns.
        glBindFramebuffer(GL_FRAMEBUFFER, sourceTarget.getFramebufferId());
        glViewport(0, 0, mWidth, mHeight);

        renderer.setMatrix(mvpMatrix);
        renderer.draw(req);

        // outputTarget用于读取缩放后的像素
        computeFlipMatrix(flipMatrix, req.getSize(), req.getRect());
        // Second pass applies the mirror on top of the same transform and draws at the smaller
        // sample size; this is the image read back into rgbaBuffer.
        Matrix.multiplyMM(finalMatrix, 0, flipMatrix, 0, mvpMatrix, 0);
        glBindFramebuffer(GL_FRAMEBUFFER, outputTarget.getFramebufferId());
        glViewport(0, 0, outputSize.width, outputSize.height);
        // 直接把OpenGL颠倒图像输出
        renderer.setMatrix(finalMatrix);
        renderer.draw(req);
        // glFinish waits for the draw to finish before glReadPixels copies outputTarget into
        // rgbaBuffer.
        glFinish();
        glReadPixels(0, 0, outputSize.width, outputSize.height, GL_RGBA, GL_UNSIGNED_BYTE, rgbaBuffer);

        // Binding framebuffer 0 again keeps later GL drawing off the offscreen targets.
        glBindFramebuffer(GL_FRAMEBUFFER, 0);
        ready = true;
    }

    @Override
    public int getTexture() {
        // Returns -1 until process has created sourceTarget, and again after release.
        return sourceTarget == null ? -1 : sourceTarget.getTextureId();
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public ByteBuffer getPixels(Size2 getSize) {
        // The sample size is written into the caller's Size2 so the caller knows the dimensions of
        // the returned RGBA buffer.
        getSize.width = outputSize.width;
        getSize.height = outputSize.height;
        return rgbaBuffer;
    }

    @Override
    public ByteBuffer getFrameBuffer() {
        return flippedBuffer;
    }

    @Override
    public void setFormat(int format) {
        super.setFormat(format);
        // Only FORMAT_NV21 takes a snapshot. It reads sourceTarget at mWidth x mHeight into a new
        // buffer and inverts it with a negative height, so it needs process to have created
        // sourceTarget and a current GL context. Any other format drops the snapshot.
        if (format == FORMAT_NV21) {
            ByteBuffer buffer = ByteBuffer.allocate(mWidth * mHeight * 4);
            glBindFramebuffer(GL_FRAMEBUFFER, sourceTarget.getFramebufferId());
            glReadPixels(0, 0, mWidth, mHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
            glBindFramebuffer(GL_FRAMEBUFFER, 0);
            JniYuvEntry.invertRgba(buffer.array(), mWidth, -mHeight);
            flippedBuffer = buffer;
        } else {
            flippedBuffer = null;
        }
    }

    /**
     * 读取渲染目标的RGBA像素到缓存中
     */
    public ByteBuffer readPixels(GlFramebuffer target) {
        // Allocates mWidth * mHeight * 4 bytes whatever the target's size, e.g. 1,228,800 for
        // 640x480, so the target must be at least that large. The rows are then inverted by
        // invertRgba with a negative height.
        ByteBuffer rgba = ByteBuffer.allocate(mWidth * mHeight * 4);
        glBindFramebuffer(GL_FRAMEBUFFER, target.getFramebufferId());
        glReadPixels(0, 0, mWidth, mHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, rgba);
        glBindFramebuffer(GL_FRAMEBUFFER, 0);
        JniYuvEntry.invertRgba(rgba.array(), mWidth, -mHeight);
        return rgba;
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
        // Destroys both framebuffers and the renderer pool; the next process call recreates them.
        if (sourceTarget != null) {
            sourceTarget.destroy();
            sourceTarget = null;
        }
        if (outputTarget != null) {
            outputTarget.destroy();
            outputTarget = null;
        }
        if (rgbaBuffer != null) {
            rgbaBuffer.clear();
            rgbaBuffer = null;
        }
        if(rendererPool != null) {
            rendererPool.release();
            rendererPool = null;
        }
        ready = false;
    }

    private void ensureTargets() {
        // A target is rebuilt whenever its size no longer matches; the old framebuffer is
        // destroyed first.
        if (sourceTarget == null || sourceTarget.getWidth() != mWidth || sourceTarget.getHeight() != mHeight) {
            if (sourceTarget != null) {
                sourceTarget.destroy();
                sourceTarget = null;
            }
            sourceTarget = new GlFramebuffer(mWidth, mHeight).create();
        }
        if (outputTarget == null || outputTarget.getWidth() != outputSize.width || outputTarget.getHeight() != outputSize.height) {
            if (outputTarget != null) {
                outputTarget.destroy();
                outputTarget = null;
            }
            outputTarget = new GlFramebuffer(outputSize.width, outputSize.height).create();
        }
    }

    private void computeFlipMatrix(float[] matrix, Size2 output, Rect cropRect) {
        // If the space below the crop equals the space above it, the matrix becomes a plain x mirror.
        // Otherwise it becomes an x mirror shifted by the difference, e.g. height 640 with crop
        // 100..500 gives delta -40 and tx -0.0625.
        int oppositeCropTop = output.height - cropRect.bottom;
        if (oppositeCropTop == cropRect.top) {
            Matrix.setIdentityM(matrix, 0);
            // Translating by 1 and then scaling x by -1 maps x to 1 - x, so 0 and 1 swap.
            Matrix.translateM(matrix, 0, 1f, 0f, 0f);
            Matrix.scaleM(matrix, 0, -1f, 1f, 1f);
            return;
        }
        float delta = cropRect.top - oppositeCropTop;
        // delta is counted in pixels of the source height, and tx shifts the mirrored image along
        // x by that fraction of the height.
        float tx = delta / output.height;
        Matrix.setIdentityM(matrix, 0);
        Matrix.translateM(matrix, 0, 1f, 0f, 0f);
        Matrix.scaleM(matrix, 0, -1f, 1f, 1f);
        Matrix.translateM(matrix, 0, tx, 0f, 0f);
    }

    /**
     * Hook for subclasses to wrap the renderer. By default the projection itself is returned, and
     * init is called on whatever this returns.
     */
    protected Renderer createRenderer(Projection projection) {
        return projection; // do nothing
    }

    /**
     * Copies a frame source for consumers: copyFrom takes size, crop and format, and keeps the
     * source's frame buffer only for FORMAT_NV21.
     */
    public static class FboFrameInfo implements FrameInfo2 {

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
            // The cast means only BaseFrameSource subclasses are accepted; any other FrameSource
            // throws ClassCastException.
            BaseFrameSource frameSource = (BaseFrameSource) source;
            mWidth = frameSource.width();
            mHeight = frameSource.height();
            // A null crop keeps the previous value, which starts as the full frame.
            if (frameSource.getCropRegion() != null) {
                cropRegion.set(frameSource.getCropRegion());
            }
            format = frameSource.getFormat();
            if(format == FORMAT_NV21) {
                // For an FboFrameSource this is the buffer captured at its last
                // setFormat(FORMAT_NV21), not the latest processed frame.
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

    /** FrameSource请求 */
    public static class FboFrameRequest implements FrameRequest, TextureRenderer.TextureInput {

        /**
         * Source size after width and height are swapped for rotations that are not multiples of
         * 180.
         */
        private Size2 srcSize = new Size2();
        /**
         * Pixel crop rectangle inside srcSize, rebuilt by update.
         */
        private Rect rect = new Rect();
        private int sourceWidth;
        private int sourceHeight;
        private int targetWidth;
        private int targetHeight;

        private int rotation;
        /**
         * Starts true, so a first update with rotation 0, mirror true, zero sizes and a null crop
         * returns early and leaves rect empty.
         */
        private boolean mirror = true;
        private RectF cropRegion;
        /**
         * Texture that the renderer samples, returned by getInputTextureId; the caller sets it
         * directly.
         */
        public int textureId;

        /**
         * Java fills it with zeros, so the caller must write a matrix here before process
         * multiplies by it.
         */
        public final float[] mvpMatrix = new float[16];

        // 更新裁切矩形
        @Override
        public void update(int rotation, boolean mirror, int sourceWidth, int sourceHeight,
                           int targetWidth, int targetHeight, RectF cropRegion) {

            // mirror is part of this check, so a change of mirror alone is applied.
            if (rotation == this.rotation && mirror == this.mirror
                    && sourceWidth == this.sourceWidth && sourceHeight == this.sourceHeight
                    && targetWidth == this.targetWidth && targetHeight == this.targetHeight
                    && cropRegion == this.cropRegion) {
                // cropRegion is compared by reference, so changing the fields of the same RectF
                // object is not seen as a change and rect is not rebuilt.
                return;
            }

            this.rotation = rotation;
            this.mirror = mirror;
            this.sourceWidth = sourceWidth;
            this.sourceHeight = sourceHeight;
            this.targetWidth = targetWidth;
            this.targetHeight = targetHeight;
            this.cropRegion = cropRegion;
            // For 90 or 270 degrees the source is treated as rotated, e.g. 640x480 becomes
            // 480x640. Only the parameters are swapped; the stored fields keep the caller's
            // values.
            if (rotation % 180 != 0) {
                int tmp = sourceWidth;
                sourceWidth = sourceHeight;
                sourceHeight = tmp;
            }
            srcSize.width = sourceWidth;
            srcSize.height = sourceHeight;

            // The fitted area is centered in the source; e.g. if computeSize returns 480x480 for a
            // 480x640 source, left is 0 and top is 80.
            PreviewLayout.Size2 outSize = PreviewLayout.computeSize(sourceWidth, sourceHeight, targetWidth, targetHeight);
            rect.left = (sourceWidth - outSize.width) / 2;
            rect.top = (sourceHeight - outSize.height) / 2;
            if (cropRegion != null) {
                // The normalized crop is scaled by the fitted size, not the source size, and
                // truncated to int. For example, crop left 0.25 and width 0.5 on a 480-wide fit
                // add 120 to left and give a width of 240.
                rect.left += (int) (cropRegion.left * outSize.width);
                rect.top += (int) (cropRegion.top * outSize.height);
                rect.right = rect.left + (int) (cropRegion.width() * outSize.width);
                rect.bottom = rect.top + (int) (cropRegion.height() * outSize.height);
            } else {
                rect.right = rect.left + outSize.width;
                rect.bottom = rect.top + outSize.height;
            }
        }

        // 获取输入的尺寸
        @Override
        public Size2 getSize() {
            return srcSize;
        }

        // 获取输入的裁切矩形
        @Override
        public Rect getRect() {
            return rect;
        }

        // 获取输入的纹理ID
        @Override
        public int getInputTextureId() {
            return textureId;
        }
    }
}
