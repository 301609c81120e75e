/*
 * Gives a viewport covering the whole image, from (0,0) to imageWidth by imageHeight, and builds
 * no frame renders.
 */
package com.lm.fucamera.display;

import com.lm.fucamera.render.FrameRender;

public class DefaultViewport implements FrameProcessor {
    @Override
    public int[] getTextureIds(ProcessParams params) {
        return new int[]{0, 0, params.imageWidth, params.imageHeight};
    }

    @Override
    public FrameRender createFrame(ProcessParams params) {
        return null;
    }

    @Override
    public FrameRender createFrameFromBuffer(ProcessParams params) {
        return null;
    }

}
