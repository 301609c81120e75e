/*
 * Forwards the FrameSource calls other than getFrameBuffer to the wrapped source, while its
 * DetectableFrame side offers nothing. fillBuffer and getFrameBuffer return null, getFlags returns
 * 0 and getDetectResult returns null, so a detector given this wrapper gets no pixels or result
 * object from it.
 */
package com.lm.camerabase.frame;

import android.graphics.RectF;

import com.lm.camerabase.detect.DetectResult;
import com.lm.camerabase.utils.PreviewLayout.Size2;

import java.nio.ByteBuffer;

public class DelegatingTexture implements DetectableFrame, FrameSource {
    private FrameSource delegate = null;
    private DetectResult detectResult = null;

    public DelegatingTexture(FrameSource delegate) {
        this.delegate = delegate;
    }

    @Override
    public void process(FrameRequest request) {
        this.delegate.process(request);
    }

    @Override
    public int getTexture() {
        return this.delegate.getTexture();
    }

    @Override
    public boolean isReady() {
        return this.delegate.isReady();
    }

    @Override
    public ByteBuffer getPixels(Size2 size) {
        return this.delegate.getPixels(size);
    }

    /**
     * Returns null instead of asking the delegate, unlike getPixels.
     */
    @Override
    public ByteBuffer getFrameBuffer() {
        return null;
    }

    @Override
    public int width() {
        return this.delegate.width();
    }

    @Override
    public int height() {
        return this.delegate.height();
    }

    @Override
    public RectF getCropRegion() {
        return this.delegate.getCropRegion();
    }

    @Override
    public void release() {
        this.delegate.release();
    }

    @Override
    public void setFormat(int format1) {
        this.delegate.setFormat(format1);
    }

    @Override
    public int getFormat() {
        return this.delegate.getFormat();
    }

    /**
     * Does not fill the size argument, so callers see its earlier values.
     */
    @Override
    public ByteBuffer fillBuffer(Size2 out) {
        return null;
    }

    @Override
    public int getFlags()
    {
        return 0;
    }

    @Override
    public DetectResult getDetectResult() {
        return null;
    }
}
