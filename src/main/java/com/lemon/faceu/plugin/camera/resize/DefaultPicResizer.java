/*
 * No-op FrameProcessor: each method returns null, the same result HdPicResizer gives when it has
 * no resize for an image.
 */
package com.lemon.faceu.plugin.camera.resize;

import com.lm.fucamera.display.FrameProcessor;
import com.lm.fucamera.render.FrameRender;

/**
 * Desc:   该类为默认实现，图片不进行任何处理
 */

public class DefaultPicResizer implements FrameProcessor {
    @Override
    public int[] getTextureIds(ProcessParams param) {
        return null;
    }

    @Override
    public FrameRender createFrame(ProcessParams param) {
        return null;
    }

    @Override
    public FrameRender createFrameFromBuffer(ProcessParams param) {
        return null;
    }
}
