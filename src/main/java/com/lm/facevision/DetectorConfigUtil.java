package com.lm.facevision;

import com.lm.camerabase.detect.DetectController;
import com.lm.camerabase.detect.FaceFlags;
import com.lm.camerabase.utils.DetectFlagUtils;
import com.lm.camerabase.utils.LogUtils;
import com.lm.cvlib.CvlibManager;

/**
 * Brings a cvlib detector from one FaceFlags to another: every switch that differs turns its
 * cvlib ability (a model) or tracking item on or off, and both are committed once at the end.
 * seg_sample and corners have no cvlib counterpart and change nothing.
 */
public class DetectorConfigUtil {

    private static final String TAG = "DetectorConfigUtil";

    private static final String[] HAND_KEYS = {
            DetectController.HAND_PALM, DetectController.HAND_GOOD, DetectController.HAND_LOVE,
            DetectController.HAND_HOLDUP, DetectController.HAND_CONGRATULATE,
            DetectController.HAND_FINGERHEART, DetectController.ABILITY_HANDPOINT,
    };

    /**
     * Applies the switches of target that differ from current, leaving current as it is. Returns
     * whether detection should run with the new config, that is target.enabled.
     */
    public static boolean applyConfig(FaceFlags current, FaceFlags target, CvlibManager cvlibManager) {
        CvlibManager.Ability ability = cvlibManager.editAbility();
        CvlibManager.Track track = cvlibManager.editTrack();
        for (String key : DetectFlagUtils.KEYS) {
            boolean on = DetectFlagUtils.isSet(target, key);
            if (on != DetectFlagUtils.isSet(current, key)) {
                apply(key, on, ability, track);
            }
        }
        // The hand model stays loaded while any hand gesture or key point is asked for.
        if (anyHand(current) != anyHand(target)) {
            ability.setEnableHand(anyHand(target));
        }
        ability.commit();
        track.commit();
        return target.enabled;
    }

    private static boolean anyHand(FaceFlags flags) {
        for (String key : HAND_KEYS) {
            if (DetectFlagUtils.isSet(flags, key)) {
                return true;
            }
        }
        return false;
    }

    private static void apply(String key, boolean on, CvlibManager.Ability ability, CvlibManager.Track track) {
        boolean done = true;
        switch (key) {
            case DetectController.FACE_ATTRIBUTE: done = ability.setEnableFaceAttribute(on); break;
            case DetectController.SEG_BACKGROUND: done = ability.setEnableTtPortrait(on); break;
            case DetectController.SEG_HAIR: done = ability.setEnableTtHair(on); break;
            case DetectController.FACE_240_DETECT: track.setEnableFaceExtra(on); break;
            case DetectController.HAND_PALM: track.setEnableHandPalm(on); break;
            case DetectController.HAND_GOOD: track.setEnableHandGood(on); break;
            case DetectController.HAND_LOVE: track.setEnableHandLove(on); break;
            case DetectController.HAND_HOLDUP: track.setEnableHandHoldUp(on); break;
            case DetectController.HAND_CONGRATULATE: track.setEnableHandCongretulate(on); break;
            case DetectController.HAND_FINGERHEART: track.setEnableHandFingerheart(on); break;
            case DetectController.ABILITY_CATFACE: done = ability.setEnableCatFace(on); break;
            case DetectController.ABILITY_SKY: done = ability.setEnableSky(on); break;
            case DetectController.ABILITY_MUG: done = ability.setEnableMug(on); break;
            case DetectController.ABILITY_SLAM: done = ability.setEnableSlam(on); break;
            case DetectController.ABILITY_HANDPOINT: track.setEnableHandKeyPoint(on); break;
            case DetectController.ABILITY_HANDPAIRS: done = ability.setEnableHandPair(on); break;
            case DetectController.ABILITY_SKELETON: done = ability.setEnableSkeleton(on); break;
            case DetectController.FACE_IRIS_DETECT: track.setEnableIris(on); break;
            case DetectController.ABILITY_GENDER: track.setEnableGender(on); break;
            case DetectController.ABILITY_FACEBEAUTY: done = ability.setEnableFaceBeauty(on); break;
            case DetectController.ABILITY_FACEFITTING: done = ability.setEnableFaceFitting(on); break;
            default: break;
        }
        if (!done) {
            LogUtils.e(TAG, "detector refused " + key + (on ? " on" : " off"));
        }
    }
}
