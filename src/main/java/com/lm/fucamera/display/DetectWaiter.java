/*
 * Waits until detection is ready, then detects faces into a caller's DetectResult; detection can
 * be interrupted.
 */
package com.lm.fucamera.display;

import com.lm.camerabase.detect.DetectResult;

public interface DetectWaiter {

    void awaitReady();

    int detectFace(DetectResult target, int format, int rotation) throws InterruptedException;
}
