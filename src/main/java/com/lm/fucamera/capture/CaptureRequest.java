package com.lm.fucamera.capture;

import com.lm.fucamera.display.BeautyScheduler;
import com.lm.fucamera.display.FrameProcessor;
import com.lm.fucamera.display.RenderTarget;

import java.util.ArrayList;
import java.util.List;

/**
 * One picture to take in the GL pipeline. The type is a set of flags: 1 high-quality (HD) capture,
 * 8 hand the frame's CPU pixels to the listener, 16 read the result back as a bitmap before the
 * listener is called. The frame processor may resize or decorate the picture, and the animation
 * listeners follow the HD beautify transition.
 */
public class CaptureRequest {

    /** Length of the HD capture's beautify transition. */
    private static final long BEAUTIFY_DURATION_MS = 1000;

    private final int type;
    private final FrameProcessor frameProcessor;
    private final RenderTarget.RenderTargetListener listener;
    private final List<BeautyScheduler.FragmentAnimationListener> animationListeners = new ArrayList<>();

    public CaptureRequest(int type, FrameProcessor frameProcessor, RenderTarget.RenderTargetListener listener) {
        this.type = type;
        this.frameProcessor = frameProcessor;
        this.listener = listener;
    }

    public boolean hasFlag(int flag) {
        return (type & flag) != 0;
    }

    public FrameProcessor getFrameProcessor() {
        return frameProcessor;
    }

    public RenderTarget.RenderTargetListener getListener() {
        return listener;
    }

    /**
     * The list itself; callers add their listeners to it.
     */
    public List<BeautyScheduler.FragmentAnimationListener> getAnimationListeners() {
        return animationListeners;
    }

    public long getDuration() {
        return BEAUTIFY_DURATION_MS;
    }
}
