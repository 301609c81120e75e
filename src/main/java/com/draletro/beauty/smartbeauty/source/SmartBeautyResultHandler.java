/*
 * Decides, from camera face-detection frames, whether a usable face is in view and, once it is,
 * turns the detector's face attributes into cut-face, small-face and big-eye levels.
 * onDetectResult is called per frame: it maps the single face's rectangle from detector input
 * coordinates onto the surface, then tests margins, size and head pose, and on success builds a
 * SmartBeautyResult and reports the raw attribute values. The flag getters reflect the latest
 * processed frame, and once a result exists later frames are ignored.
 */
package com.draletro.beauty.smartbeauty.source;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;

import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.datareport.manager.DataReporter;
import com.draletro.beauty.smartbeauty.SmartBeautyResult;
import com.lm.camerabase.detect.DetectResult;
import com.lm.camerabase.detect.FaceAttributes;
import com.lm.camerabase.detect.FaceLandmarks;

import java.util.HashMap;
import java.util.Map;

public class SmartBeautyResultHandler {
    private static final String TAG = "SmartBeautyResultHandler";

    private static final int FACE_MARGIN_DP = 20;
    private static final int SMART_LEVEL_SCALE = 6;
    public static final String SMART_PARAM_EVENT = "intelligentize_parameter";

    private int faceCount;

    private boolean faceCentered;

    private boolean frontalFace;

    private boolean faceSizeOk;

    private Rect lastFaceRect;
    private Rect viewRect;

    private SmartBeautyResult smartBeautyResult;

    private int surfaceWidth, surfaceHeight;

    private int marginPx;

    private int mapCapacity = 2;

    public SmartBeautyResultHandler(Context context, int surfaceWidth, int surfaceHeight, Rect viewRect) {
        this.viewRect = viewRect;
        this.surfaceWidth = surfaceWidth;
        this.surfaceHeight = surfaceHeight;
        // Converts the 20 dp face margin to pixels for this display's density, e.g. 60 px at a
        // density of 3.
        marginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, FACE_MARGIN_DP, context.getResources().getDisplayMetrics());
    }

    public boolean hasFace() {
        return faceCount > 0;
    }

    public int getFaceCount() {
        return faceCount;
    }

    public boolean isSingleFace() {
        return faceCount == 1;
    }

    public boolean isFaceCentered() {
        return faceCentered;
    }

    public boolean isFrontalFace() {
        return frontalFace;
    }

    public boolean isFaceSizeOk() {
        return faceSizeOk;
    }

    public SmartBeautyResult getSmartBeautyResult() {
        return smartBeautyResult;
    }

    public boolean onDetectResult(DetectResult detectResult, int inputW, int inputH) {
        // A result is produced at most once; after that every call returns true without touching
        // the face flags, so they keep the values of the frame that produced it.
        if (smartBeautyResult != null) {
            return true;
        }
        faceCount = detectResult.faceCount;
        faceCentered = frontalFace = false;
        // faceSizeOk starts true so that frames without a centered face never reach the pose check
        // below.
        faceSizeOk = true;
        Rect realFaceRect = null;
        if (faceCount == 1) {
            realFaceRect = mapRectToSurface(detectResult.faces[0].getFaceRect(), inputW, inputH);
            // A face counts as centered only when all four edges sit at least marginPx inside
            // viewRect; with zero or several faces it stays false.
            int diff = realFaceRect.left - viewRect.left;
            if (diff >= marginPx
                    && viewRect.right - realFaceRect.right >= marginPx
                    && viewRect.bottom - realFaceRect.bottom >= marginPx
                    && realFaceRect.top - viewRect.top >= marginPx) {
                faceCentered = true;
            }
        }
        if (faceCentered) {
            // The longer side of the face decides the test: when it exceeds half the matching view
            // side the face is marked not size-ok, which is what lets the pose check run.
            if (realFaceRect.width() > realFaceRect.height()) {
                if (realFaceRect.width() > viewRect.width() / 2) {
                    faceSizeOk = false;
                }
            } else {
                if (realFaceRect.height() > viewRect.height() / 2) {
                    faceSizeOk = false;
                }
            }
        }

        // frontal check only runs for a centered face larger than half the view
        if (!faceSizeOk) {
            FaceLandmarks face = detectResult.faces[0];
            // Yaw, pitch and roll each give a weight of 1 inside their dead zone and decay beyond
            // it, and the product must exceed 0.85; e.g. yaw 10 with pitch and roll inside their
            // zones gives about 0.94 and passes, while yaw 15 gives about 0.79 and fails.
            float score = combineScores(face.getYaw(), face.getPitch(), face.getRoll());
            if (score > 0.85F) {
                frontalFace = true;
            }
        }
        lastFaceRect = realFaceRect;

        if (frontalFace && detectResult.objects != null && detectResult.objects.length > 0) {
            FaceAttributes.Attribute[] attributes = detectResult.objects[0].attributes;
            float face = -1;
            float faceLong = -1;
            float eye = -1;
            // Only attributes scoring above 0.95 count; a later attribute in the same category
            // overwrites an earlier one, and a label that is not a number makes parseFloat throw
            // out of this method.
            for (FaceAttributes.Attribute attr : attributes) {
                // 瘦脸,小脸,大眼 score 保底
                if (attr.score > 0.95F) {
                    if ("face".equals(attr.category)) {
                        face = Float.parseFloat(attr.label);
                    } else if ("facelong".equals(attr.category)) {
                        faceLong = Float.parseFloat(attr.label);
                    } else if ("eye".equals(attr.category)) {
                        eye = Float.parseFloat(attr.label);
                    }
                }
            }
            // -1 marks a missing category, so all three must be present in one frame to build a
            // result; otherwise the next frame tries again.
            if (face != -1 && faceLong != -1 && eye != -1) {
                int cutFace;
                int smallFace;
                // Values below 0.5 raise cut-face and values from 0.5 up raise small-face, never
                // both: 0.3 gives cutFace 20, 0.7 gives smallFace 20.
                if (faceLong < 0.5) {
                    cutFace = 50 - (int) (faceLong * 100);
                    smallFace = 0;
                } else {
                    smallFace = (int) ((faceLong - 0.5F) * 100);
                    cutFace = 0;
                }
                // bigEye is 30 times (0.35 / eye) squared, clamped to 0.3..1.5 before scaling, so
                // it ranges 9..45: eye 0.35 gives 30, while eye 0.7 gives 0.25, clamped to 0.3 and
                // thus 9.
                double d = Math.pow(0.35 / eye, 2);
                if (d < 0.3) {
                    d = 0.3;
                }
                if (d > 1.5) {
                    d = 1.5;
                }
                int bigEye = (int) (d * 30);
                smartBeautyResult = new SmartBeautyResult(cutFace, smallFace, bigEye);
                Logger.i(TAG, "get smart beauty param: data from ailab , face = %.2f,facelong = %.2f,eye = %.2f, change to param, cutFaceLevel = %d,smallFaceLevel = %d,bigEyeLevel = %d",
                        face, faceLong, eye, cutFace, smallFace, bigEye);
                Map<String, String> map = new HashMap<>(mapCapacity);
                // Both values are reported as truncated percentages, e.g. 0.5 becomes "50".
                map.put("face_long", String.valueOf((int) (faceLong * 100)));
                map.put("eye_size", String.valueOf((int)(eye * 100)));
                DataReporter.reportEvent(SMART_PARAM_EVENT, map);
            }
        }

        return smartBeautyResult != null;
    }

    /**
     * Multiplies the three pose weights, with dead zones of 5 for yaw, 10 for pitch and 15 for
     * roll, giving a score in (0, 1].
     */
    private float combineScores(float yaw, float pitch, float roll) {
        return falloffWeight(yaw, 5) * falloffWeight(pitch, 10) * falloffWeight(roll, 15);
    }

    /**
     * Returns 1 while |x| is below b, then falls off as e ^ (-0.0024 * (|x| - b) ^ 2).
     */
    private float falloffWeight(float x, float b) {
        // Taking the absolute value makes turns in either direction score alike.
        x = Math.abs(x);
        if (x < b) {
            return 1.0F;
        }
        float d = x - b;
        return (float) Math.exp(d * d * -0.0024D);
    }

    /**
     * Maps a detector rect to surface pixels as if the input fills the surface with its aspect
     * ratio kept and the overflow cropped equally on both sides.
     */
    private Rect mapRectToSurface(Rect rect, int inputW, int inputH) {
        int viewW = surfaceWidth;
        int viewH = surfaceHeight;
        int dx = 0;
        int dy = 0;
        float inputRatio = (float) inputW / (float) inputH;
        float viewRatio = (float) viewW / (float) viewH;
        // Example: input 720x960 on a 1080x1920 surface has the wider ratio, so viewW becomes 1440
        // and dx 180; a left edge at x 360, half the input width, maps to 0.5 * 1440 - 180 = 540.
        if (inputRatio > viewRatio) {
            viewW = (int) (viewH * inputRatio);
            dx = (viewW - surfaceWidth) / 2;
        } else if (inputRatio < viewRatio) {
            viewH = (int) (viewW / inputRatio);
            dy = (viewH - surfaceHeight) / 2;
        }
        float left = rect.left * 1.0F / inputW;
        float top = rect.top * 1.0F / inputH;
        float right = rect.right * 1.0F / inputW;
        float bottom = rect.bottom * 1.0F / inputH;

        return new Rect((int) (left * viewW - dx), (int) (top * viewH - dy),
                (int) (right * viewW - dx), (int) (bottom * viewH - dy));
    }
}
