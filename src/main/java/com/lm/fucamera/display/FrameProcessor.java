/*
 * Maps a texture described by ProcessParams (id, size, rotation, flip) to texture ids or to a
 * FrameRender built from the texture or from a buffer.
 */
package com.lm.fucamera.display;

import com.lm.fucamera.render.FrameRender;

public interface FrameProcessor {

    int[] getTextureIds(ProcessParams param);

    FrameRender createFrame(ProcessParams param);

    FrameRender createFrameFromBuffer(ProcessParams param);

    class ProcessParams {
        public int textureId;
        public int imageWidth;
        public int imageHeight;
        public int rotationDegrees;
        public boolean flipX;
    }
}
