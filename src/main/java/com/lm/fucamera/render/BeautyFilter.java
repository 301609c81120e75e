package com.lm.fucamera.render;

import com.lemon.faceu.common.beauty.BeautyParams;

/**
 * The display stage's frame render when the frame is letterboxed into the view. It draws the
 * cached frame as it is; the face-shaping levels it is given are applied by the effect engine, so
 * they are only kept here.
 */
public class BeautyFilter extends NormalFrameRender {

    private BeautyParams params;

    public void setParams(BeautyParams params) {
        this.params = params;
    }
}
