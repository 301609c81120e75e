// Stand-in for the camera engine's native NV21-to-RGBA converter (JNI), which is not here. It
// leaves the destination as it is.
package com.lm.camerabase.utils;

/**
 * Converts an NV21 frame to scaled, rotated RGBA.
 */
public class YuvConverter {

    public void convert(byte[] nv21, int width, int height, int rotation, boolean mirror,
                        byte[] rgba, int dstWidth, int dstHeight, boolean swapRb) {
    }
}
