/*
 * Renders the first frame it receives into its own framebuffer and returns that texture on every
 * later call, so the output stays frozen until destroy clears it. The input texture comes from the
 * chained stages unless the frame is in format 17, falling back to the frame's own texture.
 */
package com.lm.fucamera.process;

import com.lm.camerabase.common.GlFramebuffer;
import com.lm.camerabase.utils.PreviewLayout;
import com.lm.fucamera.display.ImageProvider;
import com.lm.fucamera.display.RenderTarget;

public class FreezeProcessor extends ChainedProcessor {
    private static final String TAG = "FreezeProcessor";
    private GlFramebuffer freezeBuffer = null;
    /**
     * -1 until the first frame is rendered; after that processFrame returns it at once.
     */
    private int freezeTextureId = -1;

    /**
     * @param renderHost the call back to do render
     */
    public FreezeProcessor(RenderTarget renderHost) {
        super(renderHost);
    }

    @Override
    public int processFrame(ImageProvider.FrameResult frame) {
        if (freezeTextureId != -1) {
            return freezeTextureId;
        }

        int textureId = -1;
        // Frames in format 17 skip the chain. When the chain yields -1, the value of
        // frame.getTextureId() is used as the input texture.
        if (frame.getTextureFormat().getFormat() != 17) {
            textureId = super.processFrame(frame);
        }
        if (textureId == -1) {
            textureId = frame.getTextureId();
        }
        
        PreviewLayout.Size2 size2 = renderHost.getRenderResult();
        if (freezeBuffer == null) {
            // Sized from the render result at first use and then kept as it is.
            freezeBuffer = new GlFramebuffer(size2.width, size2.height).create();
        }

        // The detection result of the frozen frame is rendered together with the texture.
        renderHost.processFace(freezeBuffer.getFramebufferId(), textureId, frame.getDetectResult());
        freezeTextureId = freezeBuffer.getTextureId();
        return freezeTextureId;
    }

    @Override
    public void destroy() {
        super.destroy();
        if (freezeBuffer != null) {
            freezeBuffer.destroy();
            freezeBuffer = null;
        }
        // Clearing the id lets the next processFrame render and freeze a new frame.
        freezeTextureId = -1;
    }

}
