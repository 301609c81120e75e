/*
 * Lifecycle of a GL renderer: init, setMatrix, draw a Frame, then destroy.
 */
package com.lm.camerabase.render;

import com.lm.camerabase.singleton.Releasable;

/**
 * 渲染器接口.
 *
 */

public interface Renderer extends Releasable {

    interface Frame {
        // 标记接口, 作为 draw 的参数类型
    }

    void init();

    void setMatrix(float[] matrix);

    void draw(Frame frame);

    void destroy();
}
