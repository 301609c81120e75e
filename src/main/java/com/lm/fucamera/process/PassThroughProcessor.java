/*
 * Draws the texture returned by the next stages straight to the screen at the view size, without
 * beauty filtering; when the next stages return -1, nothing is drawn and -1 is passed on.
 */
package com.lm.fucamera.process;

import android.opengl.GLES20;

import com.lm.fucamera.display.ImageProvider;
import com.lm.fucamera.display.RenderTarget;
import com.lm.fucamera.render.NormalFrameRender;

/**
 * 专用于显示的帧处理链，它直接将原相机流显示到画布中
 */
public class PassThroughProcessor extends SimpleProcessor {
    private NormalFrameRender passFilter = null;

    public PassThroughProcessor(RenderTarget renderHost) {
        super(renderHost);
    }

    @Override
    public int processFrame(ImageProvider.FrameResult frameResult) {
        /** 先交给后续处理链处理 **/
        int textureId = super.processFrame(frameResult);
        /** 直接显示，没有美颜 **/
        if (textureId != -1) {
            // The filter is created lazily on the first frame with a texture, and its output size
            // is set from the view size known at that time.
            if (passFilter == null) {
                passFilter = new NormalFrameRender();
                passFilter.init();
                passFilter.onOutputSizeChanged(viewWidth, viewHeight);
            }
            GLES20.glViewport(0, 0, viewWidth, viewHeight);
            passFilter.draw(0, textureId, cubeBuffer, textureBuffer);
        }

        return textureId;
    }

    @Override
    public void destroy() {
        super.destroy();

        if (passFilter != null) {
            passFilter.destroy();
            passFilter = null;
        }
    }
}
