/*
 * Converts a cvlib TTDetectResult into a preallocated DetectResult. Every face point, face
 * rectangle and hand rectangle is scaled from frame coordinates into a view that the frame fills,
 * centre-cropped. createResult must be called first with enough face and hand slots, because
 * mapping overwrites those objects instead of allocating new ones. fillResult copies the optional
 * pixel buffer and background mask and computes one scale and offset. mapFaces and mapHands then
 * use them and write counts, actions and the flipped flag back into the result.
 */
package com.lm.facevision;

import android.graphics.PointF;
import android.graphics.Rect;

import com.lm.camerabase.detect.DetectResult;
import com.lm.camerabase.detect.FaceBox;
import com.lm.camerabase.detect.FaceLandmarks;
import com.lm.camerabase.detect.FrameInfo2;
import com.lm.cvlib.common.TTDetectResult;
import com.lm.cvlib.common.TTFaceInfoBase;
import com.lm.cvlib.common.TTFaceInfoExtra;
import com.lm.cvlib.common.TTHand;
import com.lm.cvlib.common.TTPoint;
import com.lm.cvlib.common.TTRect;

import java.nio.ByteBuffer;

public class FrameResultMapper {
    /**
     * Allocates every face and hand slot up front so fillResult can overwrite them in place each
     * frame. The counts must cover the faceMaxCount later passed to fillResult and the up to five
     * hands mapHands writes.
     */
    public static DetectResult createResult(int maxFaceCount, int maxHandCount) {
        DetectResult result = new DetectResult();
        result.segments = new FrameInfo2();
        result.faces = new FaceLandmarks[maxFaceCount];
        for (int i = 0; i < result.faces.length; i++) {
            result.faces[i] = new FaceLandmarks();
        }

        result.hands = new FaceBox[maxHandCount];
        for (int i = 0; i < result.hands.length; i++) {
            result.hands[i] = new FaceBox();
        }
        return result;
    }

    /**
     * 将检测结果映射到 view 坐标，数据按 view 比例居中裁剪。
     */
    public static void fillResult(TTDetectResult cvResult,
                                  ByteBuffer buffer,
                                  DetectResult result,
                                  int faceMaxCount,
                                  int dataWidth,
                                  int dataHeight,
                                  int viewWidth,
                                  int viewHeight) {
        // The buffer size is recorded even when no pixel buffer is given.
        result.bufferWidth = dataWidth;
        result.bufferHeight = dataHeight;
        if (buffer != null) {
            // The direct copy is reused across frames and only reallocated when the source
            // capacity changes.
            if (result.imageData == null || result.imageData.capacity() != buffer.capacity()) {
                result.imageData = ByteBuffer.allocateDirect(buffer.capacity());
            }
            result.imageData.clear();
            // Reads the whole source from the start; afterwards the source sits at its limit and
            // the copy is rewound for readers.
            buffer.position(0);
            result.imageData.put(buffer);
            result.bufferWidth = dataWidth;
            result.bufferHeight = dataHeight;
            result.imageData.position(0);
        } else if (result.imageData != null && result.imageData.capacity() > 0) {
            // Without a new buffer the old copy is kept, but its position moves to the end so it
            // reports no remaining bytes.
            result.imageData.position(result.imageData.capacity());
        }
        // A present mask is wrapped in a new FrameInfo2 of the fixed mask size; without one, the
        // existing segments object is reset and reused.
        if (cvResult.hasCvBgMask && cvResult.cvBagMask != null) {
            result.segments = new FrameInfo2();
            result.segments.imageData = cvResult.cvBagMask;
            result.segments.width = TTDetectResult.BgMask_W;
            result.segments.height = TTDetectResult.BgMsk_H;
            result.segments.frameId = dataHeight;
            result.segments.rotation = dataWidth;
            result.segments.mirrored = false;
        } else {
            result.segments.reset();
        }

        // 铺满界面 居中裁剪
        float videoRatio = (float) dataWidth / dataHeight;
        // Picks a scale that makes the frame cover the view, then an offset that centres the
        // overflow. Example: a 1280x720 frame in a 1080x1920 view has ratio 1.78 > 0.56, so
        // scaledHeight is 1920, scaledWidth is (int)(1.7778*1920) = 3413 and xOffset is
        // (3413-1080)/2 = 1166.
        float windowRatio = (float) viewWidth / (float) viewHeight;
        int scaledWidth = 0;
        int scaledHeight = 0;
        int xOffset = 0;
        int yOffset = 0;
        if (videoRatio > windowRatio) { // 左右截取
            scaledHeight = viewHeight;
            scaledWidth = (int) (videoRatio * scaledHeight);
            xOffset = (scaledWidth - viewWidth) / 2;
            yOffset = 0;
        } else if (videoRatio < windowRatio) { // 上下截取
            scaledWidth = viewWidth;
            scaledHeight = (int) (viewWidth / videoRatio);
            xOffset = 0;
            yOffset = (scaledHeight - viewHeight) / 2;
        } else {
            // Equal ratios, as when data size and view size match, map coordinates one to one with
            // no offset.
            scaledWidth = viewWidth;
            scaledHeight = viewHeight;
            xOffset = 0;
            yOffset = 0;
        }

        result.faceCount = mapFaces(result, cvResult,
                faceMaxCount, dataWidth, dataHeight,
                scaledWidth, scaledHeight, xOffset, yOffset);
        // Face and hand actions are taken from the first entry only.
        if (result.faceCount > 0) {
            result.faceAction = cvResult.faceInfoBases[0].getSensetimeDefAction();
        } else {
            result.faceAction = 0;
        }

        result.handCount = mapHands(result, cvResult, dataWidth, dataHeight,
                scaledWidth, scaledHeight, xOffset, yOffset);
        if (result.handCount > 0) {
            result.handAction = cvResult.hands[0].getSensetimeDefAction();
        }

        result.cvResultHandle = cvResult.cvResultHandle;
    }

    /**
     * Writes up to faceMaxCount faces into result.faces and returns how many were written. A null
     * result, a non-zero resultCode or zero faces returns 0 and clears flipped. Otherwise flipped
     * is set whenever any face carries extra points.
     */
    private static int mapFaces(DetectResult result,
                                TTDetectResult cvResult,
                                int faceMaxCount,
                                int dataWidth,
                                int dataHeight,
                                final int scaledWidth,
                                final int scaledHeight,
                                int xOffset,
                                int yOffset) {
        TTFaceInfoBase[] faces = null;
        if (cvResult != null) {
            result.handCount = cvResult.faceCount;
            if (cvResult.resultCode != 0) {
                result.flipped = false;
                result.handCount = 0;
                return 0;
            }
            faces = cvResult.faceInfoBases;
        } else {
            result.flipped = false;
            result.handCount = 0;
            return 0;
        }
        if (cvResult.faceCount == 0) {
            result.flipped = false;
            return 0;
        } else {
            result.flipped = cvResult.faceExtraCount == 0 ? false : true;
        }
        // Example: with faceMaxCount 10 and 12 detected faces, only the first 10 are mapped;
        // result.faces needs at least this many slots.
        int faceCount = Math.min(faceMaxCount, cvResult.faceCount);

        for (int i = 0; i < faceCount; i++) {
            TTPoint[] mappedPoints = faces[i].points_array;
            PointF[] points = result.faces[i].getPoints();
            int pointCount = Math.min(mappedPoints.length, points.length);
            TTFaceInfoExtra extra = cvResult.faceInfoExtras[i];
            TTFaceInfoBase baseInfo = cvResult.faceInfoBases[i];
            // Brow, eye and lip points are mapped only for faces inside faceExtraCount that have
            // an extras entry. The fixed loop counts (13, 22, 64) require both source and target
            // arrays to be at least that long.
            boolean addExtraPart = extra != null && i < cvResult.faceExtraCount;
            if (addExtraPart) {
                PointF[] leftEyebrowPoints = result.faces[i].leftBrow;
                PointF[] rightEyebrowPoints = result.faces[i].rightBrow;
                PointF[] leftEyePoints = result.faces[i].leftEye;
                PointF[] rightEyePoints = result.faces[i].rightEye;
                PointF[] lipsPoints = result.faces[i].extraPoints;

                final TTPoint[] leftEyebrowArray = extra.eyebrowLeft;
                final TTPoint[] rightEyebrowArray = extra.eyebrowRight;
                final TTPoint[] leftEyeArray = extra.eyeLeft;
                final TTPoint[] rightEyeArray = extra.eyeRight;
                final TTPoint[] lipsArray = extra.lips;

                for (int j = 0; j < 13; j++) {
                    // Each point is scaled from frame size to scaled size, then shifted by the
                    // crop offset, so a point at the frame's horizontal centre lands at the view's
                    // horizontal centre.
                    leftEyebrowPoints[j].x = leftEyebrowArray[j].x / dataWidth * scaledWidth - xOffset;
                    leftEyebrowPoints[j].y = leftEyebrowArray[j].y / dataHeight * scaledHeight - yOffset;

                    rightEyebrowPoints[j].x = rightEyebrowArray[j].x / dataWidth * scaledWidth - xOffset;
                    rightEyebrowPoints[j].y = rightEyebrowArray[j].y / dataHeight * scaledHeight - yOffset;
                }

                for (int j = 0; j < 22; j++) {
                    leftEyePoints[j].x = leftEyeArray[j].x / dataWidth * scaledWidth - xOffset;
                    leftEyePoints[j].y = leftEyeArray[j].y / dataHeight * scaledHeight - yOffset;

                    rightEyePoints[j].x = rightEyeArray[j].x / dataWidth * scaledWidth - xOffset;
                    rightEyePoints[j].y = rightEyeArray[j].y / dataHeight * scaledHeight - yOffset;
                }

                for (int j = 0; j < 64; j++) {
                    lipsPoints[j].x = lipsArray[j].x / dataWidth * scaledWidth - xOffset;
                    lipsPoints[j].y = lipsArray[j].y / dataHeight * scaledHeight - yOffset;
                }
            }
            // The main landmark count is bounded by the shorter of the source and target arrays,
            // so differing point counts do not overrun either one.
            for (int j = 0; j < pointCount; j++) {
                points[j].x = mappedPoints[j].x / dataWidth * scaledWidth - xOffset;
                points[j].y = mappedPoints[j].y / dataHeight * scaledHeight - yOffset;
            }
            // Runs after all point arrays of this face have been written for the current frame.
            result.faces[i].updateAll();
            result.faces[i].setFaceId(baseInfo.ID);
            result.faces[i].setPose(baseInfo.yaw, baseInfo.pitch, baseInfo.roll);
            result.faces[i].setFaceScale(baseInfo.eye_dist);
            if (baseInfo.rect != null) {
                // Integer rect maths multiplies before dividing to keep precision. Example with
                // the 1280-wide frame above: left 640 gives 640*3413/1280 = 1706, minus 1166 =
                // 540, the view's centre.
                int left = baseInfo.rect.left * scaledWidth / dataWidth - xOffset;
                int top = baseInfo.rect.top * scaledHeight / dataHeight - yOffset;
                int right = baseInfo.rect.right * scaledWidth / dataWidth - xOffset;
                int bottom = baseInfo.rect.bottom * scaledHeight / dataHeight - yOffset;
                result.faces[i].setFaceRect(left, top, right, bottom);
                // The first face's rectangle also becomes the result's overall bounds; bounds are
                // left as they were when that face has no rectangle.
                if (i == 0) {
                    result.bounds.set(left, top, right, bottom);
                }
            }
        }
        return faceCount;
    }

    /**
     * Maps hand rectangles the same way as face rectangles and returns the count. A null result,
     * an error code or no hands clears handAction and handCount and returns 0.
     */
    private static int mapHands(DetectResult result,
                                TTDetectResult cvResult,
                                int dataWidth,
                                int dataHeight,
                                final int scaledWidth,
                                final int scaledHeight,
                                int xOffset,
                                int yOffset) {
        TTHand[] hands = null;
        if (cvResult != null) {
            if (cvResult.resultCode != 0 || cvResult.handCount <= 0) {
                result.handAction = 0;
                result.handCount = 0;
                return 0;
            }
            hands = cvResult.hands;
        } else {
            result.handAction = 0;
            result.handCount = 0;
            return 0;
        }
        // At most 10 / 2 = 5 hands are mapped per frame, whatever the hands array holds, so
        // result.hands needs at least five slots.
        int handCount = Math.min(10 / 2, cvResult.handCount);
        for (int i = 0; i < handCount; i++) {
            Rect bounds = result.hands[i].bounds;
            TTRect rect = hands[i].rect;
            bounds.top = rect.top * scaledHeight / dataHeight - yOffset;
            bounds.bottom = rect.bottom * scaledHeight / dataHeight - yOffset;
            bounds.left = rect.left * scaledWidth / dataWidth - xOffset;
            bounds.right = rect.right * scaledWidth / dataWidth - xOffset;
        }
        return handCount;
    }


}
