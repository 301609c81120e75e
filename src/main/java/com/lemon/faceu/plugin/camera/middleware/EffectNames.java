/*
 * Holds the string names of the engine's built-in effects as constants in one nested class, with
 * no logic.
 */
package com.lemon.faceu.plugin.camera.middleware;

public class EffectNames {
    /**
     * Every field is a compile-time String constant, so its value is copied into each class that
     * uses it; changing a value means rebuilding those classes too.
     */
    public static class InternalEffectNames {
        public static final String DEFORM_CORNER_EYE = "Internal_Deform_CornerEye";
        public static final String DEFORM_MOUTH_CORNER = "Internal_Deform_MouthCorner";
        /**
         * These three values and COLOR_HAIR lack the Internal_ prefix that the other names carry.
         */
        public static final String STICKER_STYLE = "Sticker_Style";
        public static final String STYLE_FILTER = "Sytle_Filter";
        public static final String STYLE_MAKEUP = "Sytle_Makeup";
        public static final String WHITENING_FILTER = "Internal_WhiteningFilter";
        public static final String DEFORM_ZOOM_CHEEKBONE = "Internal_Deform_Zoom_Cheekbone";
        public static final String DEFORM_ZOOM_JAWBONE = "Internal_Deform_Zoom_Jawbone";
        public static final String DEFORM_MOV_MOUTH = "Internal_Deform_MovMouth";
        public static final String EXPOSURE = "Internal_Exposure";
        public static final String IMPROVE_LOOKS_BRIGHTEN_EYE = "Internal_ImproveLooks_BrightenEye";
        public static final String IMPROVE_LOOKS_BRIGHTEN_TEETH = "Internal_ImproveLooks_BrightenTeeth";
        public static final String IMPROVE_LOOKS_REMOVE_POUCH = "Internal_ImproveLooks_RemovePouch";
        public static final String IMPROVE_LOOKS_REMOVE_NASOLABIAL_FOLDS = "Internal_ImproveLooks_RemoveNasolabialFolds";
        public static final String LIPS = "Internal_Lips";
        public static final String BROW = "Internal_Brow";
        public static final String BLUSHER = "Internal_Blusher";
        public static final String EYE_SHADOW = "Internal_EyeShadow";
        public static final String EYE_LINER = "Internal_EyeLiner";
        public static final String FEATURES = "Internal_Features";
        public static final String COLOR_HAIR = "ColorHair";
        public static final String FILTER = "Internal_Filter";
        public static final String BEAUTY = "Internal_Beauty";
        public static final String COMPLEXION = "Internal_Complexion";
        public static final String LEG_DISTORTION = "Internal_LegDistortion";
        public static final String DEFORM_CHIN = "Internal_Deform_Chin";
        public static final String DEFORM_EYE = "Internal_Deform_Eye";
        public static final String DEFORM_NOSE = "Internal_Deform_Nose";
        public static final String DEFORM_FOREHEAD = "Internal_Deform_Forehead";
        public static final String DEFORM_FACE = "Internal_Deform_Face";
        public static final String DEFORM_SMALL_FACE = "Internal_Deform_SmallFace";
        public static final String DEFORM_CUT_FACE = "Internal_Deform_CutFace";
        public static final String DEFORM_MOV_NOSE = "Internal_Deform_MovNose";
        public static final String DEFORM_ZOOM_MOUTH = "Internal_Deform_ZoomMouth";
    }
}
