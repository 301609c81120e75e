/*
 * Holds the output format shared by frame sources; it is FORMAT_DEFAULT until setFormat changes
 * it.
 */
package com.lm.camerabase.frame;

/**
 * 帧数据源基类
 */
public abstract class BaseFrameSource implements FrameSource {
    protected int format = FrameSource.FORMAT_DEFAULT;

    @Override
    public void setFormat(int format) {
        this.format = format;
    }

    @Override
    public int getFormat() {
        return format;
    }
}
