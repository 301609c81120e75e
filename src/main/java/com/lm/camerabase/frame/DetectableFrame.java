/*
 * Lets a detector pull pixels at a size, read frame flags and reach the frame's DetectResult.
 */
package com.lm.camerabase.frame;

import com.lm.camerabase.detect.DetectResult;
import com.lm.camerabase.utils.PreviewLayout.Size2;

import java.nio.ByteBuffer;

public interface DetectableFrame {
    ByteBuffer fillBuffer(Size2 size);

    int getFlags();

    DetectResult getDetectResult();
}
