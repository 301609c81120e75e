/*
 * Keeps a display processing chain that draws the camera frame to the screen, and adds a second
 * pass through an offscreen framebuffer when the frame's aspect ratio differs from the canvas.
 * Each frame first goes to the next stage. If that stage returns no texture, the frame's own
 * texture and its face data are drawn into the cache FBO, and the result goes through the beauty
 * filter to the default framebuffer. A dirty flag, set by updateParams or by a size change in
 * prepareOutput, makes the next processed frame rebuild the FBO and the filter. Without a cache,
 * frames are drawn directly with a plain render.
 */
package com.lm.fucamera.process;

import android.opengl.GLES20;

import com.lm.camerabase.common.GlFramebuffer;
import com.lm.camerabase.frame.FrameSource;
import com.lm.camerabase.utils.PreviewLayout;
import com.lm.fucamera.display.ImageProvider;
import com.lm.fucamera.display.RenderTarget;
import com.lm.fucamera.filter.FilterConfig;
import com.lm.fucamera.filter.ParamsListener;
import com.lm.fucamera.render.BeautyFilter;
import com.lm.fucamera.render.NormalFrameRender;

/**
 *  专用于显示的帧处理链，宽高比与画布不一致时先画到缓存FBO，再经美颜滤镜绘制到屏幕
 */
public class CacheProcessor extends SimpleProcessor {
    /**
     * The cache FBO, the beauty filter and cacheSize exist only while the frame and the view
     * differ in aspect ratio; updateCache creates and releases them as a group.
     */
    private GlFramebuffer cacheTexture = null;
    private BeautyFilter beautyFilter = null;
    private NormalFrameRender passFilter = null;
    private PreviewLayout.Size2 cacheSize = null;

    /**
     * Pending parameters, applied on a later frame; paramsDirty stays true until updateCache has
     * applied them to a frame whose crop region matches.
     */
    private FilterConfig renderParams;
    private boolean paramsDirty;

    public CacheProcessor(RenderTarget renderHost, FilterConfig renderParams) {
        super(renderHost);

        this.renderHost = renderHost;
        this.renderParams = renderParams;
        this.paramsDirty = true;
    }

    /**
     * Returns true and ignores the new config if an earlier update has not been applied yet, so
     * the caller must retry later. For example, two calls before the next frame leave the first
     * config in place and make the second call return true.
     */
    public boolean updateParams(FilterConfig renderParams) {
        if (paramsDirty) {
            return true;
        }
        this.renderParams = renderParams;
        this.paramsDirty = true;

        return false;
    }

    public boolean isDirty() {
        return paramsDirty;
    }

    /**
     * Rebuilds the cache if needed, then lets the next stages run; if they produced nothing, this
     * stage draws the frame's own texture.
     */
    @Override
    public int processFrame(ImageProvider.FrameResult frameResult) {
        /* 参数变化时刷新FBO数据 */
        updateCache(frameResult.getTextureFormat());

        /* 先交给后续处理链处理 */
        int textureId = super.processFrame(frameResult);
        // A texture id other than -1 means a later stage already produced the image, so the face
        // pass into the cache is skipped and that texture is drawn as it is.
        boolean oesTexture = textureId != -1;

        if (!oesTexture) {
            textureId = frameResult.getTextureId();
        }

        /* 把人脸数据画到FBO上 */
        if (!oesTexture) {
            /* 非法数据不进行画面更新 */
            if (!isReady()) {
                // With no cache set up, -1 is returned and nothing is drawn for this frame,
                // because processFace would need the cache FBO.
                return -1;
            }

            // Draws the frame and its detected faces into the cache FBO; from here on the cache
            // texture stands in for the frame.
            renderHost.processFace(cacheTexture.getFramebufferId(), textureId, frameResult.getDetectResult());
            textureId = cacheTexture.getTextureId();
        }

        /* 恢复显示画布的Viewport */
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        /** 缓存可用时，经美颜滤镜渲染 **/
        if (isReady()) {
            // Binding framebuffer 0 makes sure the beauty pass writes to the screen and not to the
            // FBO the face pass just used.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            /* 背景色不透明 */
            float[] background = renderParams.getClearColor();
            GLES20.glClearColor(background[0], background[1], background[2], 1);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

            /** 渲染到屏幕上 **/
            beautyFilter.draw(0, textureId, cubeBuffer, textureBuffer);
        } else {
            /** 缓存不可用时直接绘制到屏幕 **/
            if (passFilter == null) {
                // Created lazily on the first frame without a cache, using the view size known at
                // that time.
                passFilter = new NormalFrameRender();
                passFilter.init();
                passFilter.onOutputSizeChanged(viewWidth, viewHeight);
            }
            passFilter.draw(0, textureId, cubeBuffer, textureBuffer);
        }

        return textureId;
    }

    /**
     * Compares the new size with the stored one before super overwrites viewWidth and viewHeight,
     * so a real size change marks the parameters dirty only once.
     */
    @Override
    public void prepareOutput(int width, int height) {
        /* prepare前width, height是old的，所以下面判断才有意义*/
        if (width != viewWidth || height != viewHeight) {
            /* 大小变化，仅刷新参数一次 */
            paramsDirty = true;
        }

        /* 重设当前显示画布的尺寸 */
        if (isReady() && cacheSize != null) {
            // Applies the cropped view size from the last updateCache to the render target again
            // before the chain takes the new size.
            renderHost.setViewSize(cacheSize.width, cacheSize.height);
        }
        /* 正式修改宽高 */
        super.prepareOutput(width, height);
    }

    @Override
    public void destroy() {
        super.destroy();

        // With renderParams null, isReady stays false and updateCache returns early, so no cache
        // is rebuilt after destroy.
        renderParams = null;
        paramsDirty = false;

        if (cacheTexture != null) {
            cacheTexture.destroy();
            cacheTexture = null;
        }
        if (beautyFilter != null) {
            beautyFilter.destroy();
            beautyFilter = null;
        }
        if (passFilter != null) {
            passFilter.destroy();
            passFilter = null;
        }
    }

    /**
     * Runs once per dirty state. It sizes the render target to match the frame's aspect ratio,
     * then creates or frees the cache FBO and the beauty filter.
     */
    private void updateCache(FrameSource.FrameInfo2 info) {
        if (!paramsDirty) {
            /* 参数未变化 */
            return;
        }

        /** 裁剪区域与当前帧一致时才刷新 **/
        if (renderParams == null ||
                !renderParams.getCropRegion().equals(info.getCropRegion())) {
            // Returning here keeps paramsDirty set, so the same check runs again on the next frame
            // until a frame with the configured crop region arrives.
            return;
        }

        /* 图片帧的尺寸 */
        int frameWidth = info.getWidth();
        int frameHeight = info.getHeight();
        PreviewLayout.Size2 viewSize = renderHost.getRenderResult();
        // The render target's current result size is compared with the frame. On a mismatch, the
        // view is resized to a size that PreviewLayout computes from the canvas and the frame, and
        // that size is kept for prepareOutput.
        if (!PreviewLayout.isSameAspect(frameWidth, frameHeight, viewSize.width, viewSize.height)) {
            PreviewLayout.Size2 size = PreviewLayout.computeSize(viewWidth, viewHeight, frameWidth, frameHeight);
            renderHost.setViewSize(size.width, size.height);
            cacheSize = size;
        }

        /* 需要使用2次渲染的情况 */
        boolean needCache = !PreviewLayout.isSameAspect(frameWidth, frameHeight, viewWidth, viewHeight);
        // The test uses the canvas size, not the render result, so a second pass is needed
        // whenever the frame and the canvas differ in shape.
        if (needCache) {
            PreviewLayout.Size2 previewSize = renderHost.getRenderResult();

            /* 大小变化的时候，去销毁之前的FBO，重新生成 */
            boolean sizeChanged = (cacheTexture != null &&
                    (cacheTexture.getWidth() != previewSize.width ||
                    cacheTexture.getHeight() != previewSize.height));
            // An FBO whose size no longer matches the render result is destroyed so that a new one
            // can be allocated at the new size.
            if (sizeChanged) {
                cacheTexture.destroy();
                cacheTexture = null;
            }

            if (cacheTexture == null) {
                cacheTexture = new GlFramebuffer(previewSize.width, previewSize.height).create();
            }
            // The filter is kept across updates; only its output size and beauty parameters are
            // refreshed each time.
            if (beautyFilter == null) {
                beautyFilter = new BeautyFilter();
                beautyFilter.init();
            }
            /** 缩放变化缓存FBO的画布尺寸 **/
            beautyFilter.onOutputSizeChanged(viewWidth, viewHeight);
            beautyFilter.setParams(renderParams.getBeautyParams());
        } else {
            // With matching aspect ratios, the cache is released, so isReady turns false and
            // frames take the plain path.
            if (cacheTexture != null) {
                cacheTexture.destroy();
                cacheTexture = null;
            }
            if (beautyFilter != null) {
                beautyFilter.releaseNoGLESRes();
                beautyFilter.destroy();
                beautyFilter = null;
            }
        }

        /* 通知参数已更新 */
        ParamsListener listener = renderParams.getListener();
        if (listener != null) {
            listener.onParamsChanged();
        }

        // Cleared only after a successful rebuild and after the listener has been told.
        paramsDirty = false;
    }

    /**
     * All three must be present. A missing config, for example after destroy, is enough to send
     * frames down the plain path.
     */
    private boolean isReady() {
        return (beautyFilter != null && cacheTexture != null && renderParams != null);
    }
}
