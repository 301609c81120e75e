/*
 * Wraps a BaseFrameSource, forwarding its frame operations to it, and adds its own DetectResult
 * and a flags value so the frame can travel through the circulation system to a detector.
 * fillBuffer records the pixel buffer size in that result, and getDetectResult refreshes its
 * logical size from the delegate. canDrop reports true only when the delegate's format is 16, and
 * onAbandon releases the delegate.
 */
package com.lm.camerabase.frame;

import android.graphics.RectF;

import com.lm.camerabase.common.DataCirculationSystem;
import com.lm.camerabase.detect.DetectResult;
import com.lm.camerabase.frame.FrameSource.FrameRequest;
import com.lm.camerabase.utils.PreviewLayout.Size2;

import java.nio.ByteBuffer;

public class WrappedTexture extends BaseFrameSource implements DataCirculationSystem.Abandonable,
        DataCirculationSystem.Checkable, DetectableFrame {
    private BaseFrameSource delegate;
    /**
     * One result per wrapper, updated in place on each fillBuffer and getDetectResult call.
     */
    private DetectResult detectResult = new DetectResult();
    private int flags = 0;

    public WrappedTexture(BaseFrameSource bfs) {
        this.delegate = bfs;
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

    @Override
    public ByteBuffer getFrameBuffer() {
        return this.delegate.getFrameBuffer();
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

    @Override
    public ByteBuffer fillBuffer(Size2 out) {
        // The dimensions are read from out after getPixels, so they are whatever the delegate
        // wrote there, or the caller's own values if it wrote none.
        ByteBuffer pixels = getPixels(out);
        detectResult.bufferWidth = out.width;
        detectResult.bufferHeight = out.height;
        return pixels;
    }

    @Override
    public int getFlags()
    {
        return flags;
    }

    @Override
    public DetectResult getDetectResult() {
        // Refreshed on every call so the logical size follows the delegate even when fillBuffer
        // has not run.
        detectResult.width = delegate.width();
        detectResult.height = delegate.height();
        return detectResult;
    }

    public BaseFrameSource getDelegate() {
        return delegate;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    @Override
    public boolean canDrop() {
        return delegate.getFormat() == 16;
    }

    @Override
    public void onAbandon() {
        release();
    }
}
