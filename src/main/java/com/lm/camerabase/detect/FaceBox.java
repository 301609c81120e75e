/*
 * Pairs a face id with its bounding Rect, which is reset to zeros or copied either as-is or scaled
 * and shifted.
 */
package com.lm.camerabase.detect;

import android.graphics.Rect;

/**
 * 定位出人脸所在矩形区域
 **/
public class FaceBox {
    public int faceId;
    public Rect bounds = new Rect();

    public void copyFrom(FaceBox info) {
        bounds.set(info.bounds);
        faceId = info.faceId;
    }

    public void copyScaled(FaceBox info, float scale, int hOffset, int vOffset) {
        // Each edge is scaled, then truncated by the int cast, and only then shifted. Example:
        // left 101 at scale 0.5 becomes 50, and hOffset 10 makes it 60.
        bounds.set((int) (info.bounds.left * scale), (int) (info.bounds.top * scale), (int) (info.bounds.right * scale), (int) (info.bounds.bottom * scale));
        bounds.offset(hOffset, vOffset);
        faceId = info.faceId;
    }

    public void reset() {
        bounds.set(0, 0, 0, 0);
        faceId = 0;
    }
}
