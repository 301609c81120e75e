/*
 * Declares the contract for a detector: it can be switched on and off, and it loads named models
 * whose outcome and model buffer arrive through ModelCallback. It takes frames directly through
 * process, or as circulated DetectableFrame wrappers through submitFrame. Results come back as
 * landmark points or by filling a DetectResult for a target width and height. Nested
 * ResultListener and ModelCallback interfaces carry results and model outcomes back to callers,
 * and the string constants name individual detection features.
 */
package com.lm.camerabase.detect;

import android.graphics.PointF;

import com.lm.camerabase.frame2.FrameBuffer;
import com.lm.camerabase.common.CameraSettings;
import com.lm.camerabase.common.DataCirculationSystem;
import com.lm.camerabase.common.FrameData;
import com.lm.camerabase.frame.DetectableFrame;

public interface DetectController {

    int getMode();

    void setEnabled(boolean enabled);
    interface ResultListener {
        void onResult(DetectResult result);
    }

    void loadModel(String name, ModelCallback callback);
    void prepare();
    interface ModelCallback {
        void onModelResult(boolean success, FrameBuffer modelBuffer);
    }

    int getModelCount();

    void setFrameCallback(FaceFlags frameCallback);

    boolean process(FrameBuffer frame, FrameData result, int hint);

    CameraSettings.Dimension getDetectSize();

    boolean isReady();

    /**
     * Accepts frames wrapped in the circulation system, so the frame type only has to offer
     * pixels, flags and a DetectResult through DetectableFrame.
     */
    boolean submitFrame(DataCirculationSystem<? extends DetectableFrame> frame);

    PointF[] getPoints(int type, int face);

    int fillResult(DetectResult dst, int targetW, int targetH);

    void setRotation(int rotationDegree);

    void onDestroy();

    /**
     * Feature identifiers kept as plain strings; compare them with equals, not ==.
     */
    String SEG_SAMPLE = "seg_sample";
    String FACE_ATTRIBUTE = "face_attribute";
    String SEG_BACKGROUND = "seg_background";
    String SEG_HAIR = "seg_hair";
    String CORNERS = "corners";
    String FACE_240_DETECT = "face_240_detect";
    String HAND_PALM = "hand_palm";
    String HAND_GOOD = "hand_good";
    String HAND_LOVE = "hand_love";
    String HAND_HOLDUP = "hand_holdup";
    String HAND_CONGRATULATE = "hand_congratulate";
    String HAND_FINGERHEART = "hand_fingerheart";
    String ABILITY_CATFACE = "ability_catface";
    String ABILITY_SKY = "ability_sky";
    String ABILITY_MUG = "ability_mug";
    String ABILITY_SLAM = "ability_slam";
    String ABILITY_HANDPOINT = "ability_handpoint";
    String ABILITY_HANDPAIRS = "ability_handpairs";
    String ABILITY_SKELETON = "ability_skeleton";
    String FACE_IRIS_DETECT = "face_iris_detect";
    String ABILITY_GENDER = "ability_gender";
    String ABILITY_FACEBEAUTY = "ability_facebeauty";
    String ABILITY_FACEFITTING = "ability_facefitting";
    String ABILITY_AGE = "ability_age";
    String ABILITY_ATTRACTIVE = "ability_attrative";
    String ABILITY_HAPPY_SCORE = "ability_happy_socre";
    String ABILITY_EXPRESSION = "ability_expression";
    String ABILITY_RACIAL = "ability_racial";
}
