/*
 * Holds one frame's detection output: face landmarks and face action bits, hand boxes and gesture
 * bits, segmentation info, the source image and its sizes, and native result handles. The
 * constructor preallocates five face slots, five hand slots, segments and bounds. copyFrom and
 * copyScaledTo write into those existing slots instead of allocating, so one object can be reused
 * frame after frame. copyScaledTo maps coordinates from this result's width and height into a
 * target view, and reset clears counts, flags and buffers for reuse.
 */
package com.lm.camerabase.detect;

import android.graphics.PointF;
import android.graphics.Rect;

import com.lm.camerabase.utils.PreviewLayout;
import com.lm.camerabase.utils.PreviewLayout.Size2;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 人脸检测结果
 */
public class DetectResult {

    /**
     * Single-bit masks tested against faceAction (the first four) or handAction (the
     * ST_MOBILE_HAND ones); each is a distinct positive bit, so the > 0 tests below are exact.
     */
    public static final int HEAD_PITCH = 0x00000010;
    public static final int HEAD_YAW = 0x00000008;
    public static final int MOUTH_OPEN = 0x00000004;
    public static final int EYE_BLINK = 0x00000020;
    public static final int ST_MOBILE_HAND_PALM = 0x00001000;
    public static final int ST_MOBILE_HAND_CONGRATULATE = 0x00020000;
    public static final int ST_MOBILE_HAND_LOVE = 0x00004000;
    public static final int ST_MOBILE_HAND_HOLDUP = 0x00008000;
    public static final int ST_MOBILE_HAND_GOOD = 0x00000800;

    public static final int ST_MOBILE_HAND_FINGER_HEART = 0x00040000;


    public boolean flipped;

    /** 识别出几张人脸 */
    public int faceCount = 0;
    /** 人脸关键点坐标位置 */
    public FaceLandmarks[] faces = null;
    /** 当前人脸动作/姿态: eye_blink, mouth_ah, head_yaw, head_pitch */
    public int faceAction = 0;

    /** 识别出几只手 */
    public int handCount = 0;
    public FaceBox[] hands = null;
    /** 当前手势 */
    public int handAction = 0;

    public FrameInfo2 segments = null;

    /**
     * Logical frame size that copyScaledTo scales from; bufferWidth and bufferHeight instead
     * record the size of the detection pixel buffer.
     */
    public int width, height;
    public int bufferWidth, bufferHeight;
    public ByteBuffer imageData = null;
    public int sourceType = 0, sourceFlags = 0;
    public ByteBuffer rawBuffer = null;

    /** 矩形区域 */
    public Rect bounds;

    public Object userData;

    public int frameIndex;

    public FaceAttributes[] objects;

    /** cv_result* */
    public long cvResultHandle;

    /** cv_face_fitting_result* */
    public long cvFaceFittingResultHandle;

    /**
     * volatile so a reader on another thread sees the flag as soon as the producer sets it.
     */
    public volatile boolean ready = false;

    public DetectResult() {
        segments = new FrameInfo2();
        faces = new FaceLandmarks[5];
        for (int i = 0; i < faces.length; i++) {
            faces[i] = new FaceLandmarks();
        }
        hands = new FaceBox[5];
        for (int i = 0; i < hands.length; i++) {
            hands[i] = new FaceBox();
        }
        bounds = new Rect();
    }

    /**
     * Stores the given arrays by reference, replacing the preallocated slots; later copyFrom calls
     * write into those caller arrays and need them to hold at least as many entries as the
     * incoming counts.
     */
    public void setResult(int faceCount, FaceLandmarks[] faces,
                          int faceAction, int handCount, int handAction, FaceBox[] hands)
    {
        this.faceCount = faceCount;
        this.faces = faces;
        this.faceAction = faceAction;
        this.handCount = handCount;
        this.handAction = handAction;
        this.hands = hands;
    }

    /**
     * Only the first faceCount and handCount slots are copied, each into this object's existing
     * entry, so both arrays here must be at least as long as the source counts. With deepImage the
     * pixels go into this object's own heap buffer, which is reallocated only when the capacity
     * differs; otherwise the source buffer is shared. Native handles are copied as plain values,
     * so both objects then refer to the same native results.
     */
    public void copyFrom(DetectResult src, boolean deepImage) {
        if (src == null) return;
        this.flipped = src.flipped;
        this.faceCount = src.faceCount;
        for (int i = 0; i < faceCount; ++i) {
            faces[i].copyFrom(src.faces[i]);
        }
        this.faceAction = src.faceAction;
        this.handCount = src.handCount;
        for (int i = 0; i < handCount; ++i) {
            hands[i].copyFrom(src.hands[i]);
        }
        this.handAction = src.handAction;
        segments.copyFrom(src.segments);
        this.userData = src.userData;
        this.frameIndex = src.frameIndex;
        this.width = src.width;
        this.height = src.height;
        this.bufferWidth = src.bufferWidth;
        this.bufferHeight = src.bufferHeight;
        if (src.imageData != null && deepImage)
        {
            if (imageData == null || imageData.capacity() != src.imageData.capacity()) {
                imageData = ByteBuffer.allocate(src.imageData.capacity());
            }
            // duplicate() leaves the source buffer's position untouched, and rewinding ours
            // afterwards lets readers start at byte zero.
            imageData.put(src.imageData.duplicate());
            ((Buffer) imageData).position(0);
        } else {
            imageData = src.imageData;
        }
        this.sourceType = src.sourceType;
        this.sourceFlags = src.sourceFlags;
        this.bounds.set(src.bounds);
        this.objects = src.objects;
        this.cvResultHandle = src.cvResultHandle;
        this.cvFaceFittingResultHandle = src.cvFaceFittingResultHandle;
        this.ready = src.ready;
    }

    /**
     * Equal sizes take the plain copyFrom path with a shared image. Otherwise the scale comes from
     * the width ratio alone and the fitted size is centred in the target. For example, if
     * computeSize gives 1080x1800 for a 1080x1920 target from a 720x1200 source, the scale is 1.5
     * and the offsets are 0 and 60.
     */
    public void copyScaledTo(DetectResult dst, int targetW, int targetH) {
        if (dst == null) return;
        if (targetW == width && targetH == height) {
            dst.copyFrom(this, false);
            return;
        }

        dst.flipped = flipped;

        Size2 size = PreviewLayout.computeSize(targetW, targetH, width, height);
        float scale = (float) size.width / width;
        int w = (targetW - size.width) / 2;
        int h = (targetH - size.height) / 2;
        dst.faceCount = faceCount;
        for (int i = 0; i < faceCount; ++i) {
            dst.faces[i].copyScaled(faces[i], scale, w, h);
        }
        dst.faceAction = faceAction;
        dst.handCount = handCount;
        for (int i = 0; i < handCount; ++i) {
            dst.hands[i].copyScaled(hands[i], scale, w, h);
        }
        dst.handAction = handAction;
        dst.segments.copyFrom(segments);
        dst.userData = userData;
        dst.frameIndex = frameIndex;
        dst.width = targetW;
        dst.height = targetH;
        dst.bufferWidth = bufferWidth;
        dst.bufferHeight = bufferHeight;
        dst.imageData = imageData;
        dst.sourceType = sourceType;
        dst.sourceFlags = sourceFlags;
        // Each edge is scaled and then offset, keeping the rectangle in target view pixels; for
        // example, left 100 becomes 150 plus the horizontal offset, and the casts truncate toward
        // zero.
        dst.bounds.set((int) (bounds.left * scale), (int) (bounds.top * scale),
                (int) (bounds.right * scale), (int) (bounds.bottom * scale));
        dst.bounds.offset(w, h);
        dst.objects = objects;
        dst.cvResultHandle = cvResultHandle;
        dst.cvFaceFittingResultHandle = cvFaceFittingResultHandle;
        dst.ready = ready;
    }

    public PointF[] getFacePoints(int idx) {
        return faces[idx].getPoints();
    }

    public boolean isEyeBlink() {
        return (faceAction & EYE_BLINK) > 0;
    }

    public boolean isMouthOpen() {
        return (faceAction & MOUTH_OPEN) > 0;
    }

    public boolean isFirstFaceFrontal() {
        return faceCount > 0 && faces[0].isCyclic();
    }

    public boolean isFirstFaceSmiling() {
        return faceCount > 0 && faces[0].isMouthMoving();
    }

    public boolean isHeadYaw() {
        return (faceAction & HEAD_YAW) > 0;
    }

    public boolean isHeadPitch() {
        return (faceAction & HEAD_PITCH) > 0;
    }

    public boolean isHandGood() {
        return (handAction & ST_MOBILE_HAND_GOOD) > 0;
    }

    public boolean isHandPalm() {
        return (handAction & ST_MOBILE_HAND_PALM) > 0;
    }

    public boolean isHandLove() {
        return (handAction & ST_MOBILE_HAND_LOVE) > 0;
    }

    public boolean isHandHoldup() {
        return (handAction & ST_MOBILE_HAND_HOLDUP) > 0;
    }

    public boolean isHandCongratulate() {
        return (handAction & ST_MOBILE_HAND_CONGRATULATE) > 0;
    }

    public boolean isHandFingerHeart() {
        return (handAction & ST_MOBILE_HAND_FINGER_HEART) > 0;
    }

    /**
     * Loops over a fixed five, which matches the constructor's arrays; arrays given through
     * setResult must have at least five entries.
     */
    public void resetHands()
    {
        for (int i = 0; i < 5; i++) {
            hands[i].reset();
        }
    }

    /**
     * Leaves flipped, bounds, userData, ready and cvFaceFittingResultHandle as they are, so
     * callers reusing the object must clear those themselves if needed.
     */
    public void reset() {
        faceCount = 0;
        faceAction = 0;
        handCount = 0;
        handAction = 0;

        if (segments != null) {
            segments.reset();
        }
        frameIndex = 0;
        width = 0;
        height = 0;
        bufferWidth = 0;
        bufferHeight = 0;
        imageData = null;
        sourceType = 0;
        sourceFlags = 0;
        rawBuffer = null;

        if (faces != null) {
            for (int i = 0; i < faces.length; i++) {
                faces[i].reset();
            }
        }
        if (hands != null) {
            for (int i = 0; i < hands.length; i++) {
                hands[i].reset();
            }
        }

        objects = null;
        cvResultHandle = 0;
    }
}
