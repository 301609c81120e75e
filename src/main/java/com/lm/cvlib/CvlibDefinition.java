/*
 * Integer constants for the native vision library. They cover result codes, model ids,
 * tracking-type bit masks, per-action bit masks with matching bit indices, screen rotations, pixel
 * formats, and attribute ids for setting and reading parameters and results. Masks are meant to be
 * OR-ed together and tested with AND, while ids and indices are plain values compared for
 * equality. Several groups reuse the same numbers in different spaces, so a value only has meaning
 * together with the call or field it is passed to.
 */
package com.lm.cvlib;

public class CvlibDefinition {



    /**
     * Only success is named; zero means OK.
     */
    public static class ResultCode {
        public static final int OK = 0;
    }

    /**
     * Hand keypoint id; it shares the value 1 with LM_ST_FACEATTRI_MODEL and
     * LM_TRACKING_HUMAN_MOUTH_AH, so it must not be mixed with those groups.
     */
    public static final int LM_HAND_KEYPOINT = 1;


    /** ------------ 模型类型 */
    public static final int LM_ST_FACE_MODEL = 0;
    /**
     * Model ids are consecutive values starting at 0, not bits, so they cannot be OR-ed together.
     */
    public static final int LM_ST_FACEATTRI_MODEL = 1;


    /** ------------ 人体track参数属性: trackType */
    public static final int LM_ST_HUMAN_FACE = 1 << 0;
    /**
     * Human track-type flags use bits 0 to 2 (values 1, 2 and 4) and can be OR-ed, so face plus
     * hand is 1 | 4 = 5. They differ from the LM_TT_HUMAN_* bits further down, where face is 8.
     */
    public static final int LM_ST_HUMAN_FACEATTRIBUTE = 1 << 1;
    public static final int LM_ST_HUMAN_HAND = 1 << 2;


    /** ------------ lm_tracking_human_result_t::cat_result 的mask值*/
    public static final int LM_ACTION_CAT_OPEN_LEFT_EYE        = 1 << 0;   // 左眼睁眼
    /**
     * Cat action mask bits 0 to 2 overlap the human action bits below, so a mask must be read
     * against the group that matches the field it came from.
     */
    public static final int LM_ACTION_CAT_OPEN_RIGHT_EYE       = 1 << 1;   // 右眼睁眼
    public static final int LM_ACTION_CAT_OPEN_MOUTH           = 1 << 2;   // 喵星人说话 （动嘴巴）

    /**
     * Each human action mask is 1 shifted by the matching LM_TRACKING_HUMAN_* index below, so mask
     * = 1 << index. For example, OK is 1 << 10 = 1024 and has index 10. A result is tested with
     * (result & mask) != 0.
     */
    public static final int LM_ACTION_HUMAN_EYE_BLINK          = 1 << 0 ;   // 眨眼
    public static final int LM_ACTION_HUMAN_MOUTH_AH           = 1 << 1 ;   // 嘴巴大张
    public static final int LM_ACTION_HUMAN_HEAD_YAW           = 1 << 2;    // 摇头
    public static final int LM_ACTION_HUMAN_HEAD_PITCH         = 1 << 3;    // 点头
    public static final int LM_ACTION_HUMAN_BROW_JUMP          = 1 << 4 ;   // 眉毛挑动
    public static final int LM_ACTION_HUMAN_MOUTH_POUT         = 1 << 5 ;   // 嘟嘴
    public static final int LM_ACTION_HUMAN_HAND_HEART_A       = 1 << 6 ;   // 爱心手势
    public static final int LM_ACTION_HUMAN_HAND_HEART_B       = 1 << 7 ;   // 爱心手势
    public static final int LM_ACTION_HUMAN_HAND_HEART_C       = 1 << 8 ;   // 爱心手势
    public static final int LM_ACTION_HUMAN_HAND_HEART_D       = 1 << 9 ;   // 爱心手势
    public static final int LM_ACTION_HUMAN_HAND_OK            = 1 << 10 ;   // OK手势
    public static final int LM_ACTION_HUMAN_HAND_PALM          = 1 << 11 ;   // 手掌手势
    public static final int LM_ACTION_HUMAN_HAND_GOOD          = 1 << 12 ;   // 比赞手势
    /**
     * ROCK takes bit 14 and BAD bit 13, so the declaration order does not follow bit order; the
     * same holds for FIST (17) and PALM_UP (16).
     */
    public static final int LM_ACTION_HUMAN_HAND_ROCK          = 1 << 14 ;   // 石头手势
    public static final int LM_ACTION_HUMAN_HAND_BAD           = 1 << 13 ;   // 贬低手势
    public static final int LM_ACTION_HUMAN_HAND_NAMASTE       = 1 << 15 ;   // 合什
    public static final int LM_ACTION_HUMAN_HAND_FIST          = 1 << 17 ;   // 握拳
    public static final int LM_ACTION_HUMAN_HAND_PALM_UP       = 1 << 16 ;   // 手掌向上
    public static final int LM_ACTION_HUMAN_HAND_SINGLE_FINGER_UP = 1 << 18 ;   // 单指向上
    public static final int LM_ACTION_HUMAN_HAND_DOUBLE_FINGER_UP = 1 << 19 ;   // 双指向上 剪刀手
    public static final int LM_ACTION_HUMAN_HAND_VICTORY       = 1 << 20 ;   // 胜利手势
    public static final int LM_ACTION_HUMAN_HAND_BIG_V         = 1 << 21 ;   // 大V手势
    public static final int LM_ACTION_HUMAN_HAND_PHONE_CALL    = 1 << 22 ;   // 打电话手势
    public static final int LM_ACTION_HUMAN_HAND_BEG           = 1 << 23 ;   // 乞求手势
    public static final int LM_ACTION_HUMAN_HAND_THANK         = 1 << 24 ;   // 感谢手势
    /**
     * The highest action bit is 25, giving 1 << 25 = 33554432, which still fits in a signed 32-bit
     * int.
     */
    public static final int LM_ACTION_HUMAN_HAND_TWO_INDEX_FINGER = 1 << 25 ;   // 食指拇指


    /** ------------ 人体动作对应的位序号 */
    public static final int LM_TRACKING_HUMAN_EYE_BLINK        = 0 ;   // 眨眼
    /**
     * Bit indices run from 0 to 25 with none skipped, and each equals the shift of its
     * LM_ACTION_HUMAN_* mask; a blink is index 0 and mask 1.
     */
    public static final int LM_TRACKING_HUMAN_MOUTH_AH         = 1 ;   // 嘴巴大张
    public static final int LM_TRACKING_HUMAN_HEAD_YAW         = 2;    // 摇头
    public static final int LM_TRACKING_HUMAN_HEAD_PITCH       = 3;    // 点头
    public static final int LM_TRACKING_HUMAN_BROW_JUMP        = 4 ;   // 眉毛挑动
    public static final int LM_TRACKING_HUMAN_MOUTH_POUT       = 5 ;   // 嘟嘴

    public static final int LM_TRACKING_HUMAN_HAND_HEART_A     = 6 ;   // 爱心手势
    public static final int LM_TRACKING_HUMAN_HAND_HEART_B     = 7 ;   // 爱心手势
    public static final int LM_TRACKING_HUMAN_HAND_HEART_C     = 8 ;   // 爱心手势
    public static final int LM_TRACKING_HUMAN_HAND_HEART_D     = 9 ;   // 爱心手势
    public static final int LM_TRACKING_HUMAN_HAND_OK          = 10 ;   // OK手势
    public static final int LM_TRACKING_HUMAN_HAND_PALM        = 11 ;   // 手掌手势
    public static final int LM_TRACKING_HUMAN_HAND_GOOD        = 12 ;   // 比赞手势
    /**
     * As with the masks, ROCK is 14 and BAD is 13.
     */
    public static final int LM_TRACKING_HUMAN_HAND_ROCK        = 14 ;   // 石头手势
    public static final int LM_TRACKING_HUMAN_HAND_BAD         = 13 ;   // 贬低手势
    public static final int LM_TRACKING_HUMAN_HAND_NAMASTE     = 15 ;   // 合什
    public static final int LM_TRACKING_HUMAN_HAND_FIST        = 17 ;   // 握拳
    public static final int LM_TRACKING_HUMAN_HAND_PALM_UP     = 16 ;   // 手掌向上
    public static final int LM_TRACKING_HUMAN_HAND_SINGLE_FINGER_UP = 18 ;	// 单指向上
    public static final int LM_TRACKING_HUMAN_HAND_DOUBLE_FINGER_UP = 19 ;   // 双指向上 剪刀手
    public static final int LM_TRACKING_HUMAN_HAND_VICTORY     = 20 ;   // 胜利手势
    public static final int LM_TRACKING_HUMAN_HAND_BIG_V       = 21 ;   // 大V手势
    public static final int LM_TRACKING_HUMAN_HAND_PHONE_CALL  = 22 ;   // 打电话手势
    public static final int LM_TRACKING_HUMAN_HAND_BEG         = 23 ;   // 乞求手势
    public static final int LM_TRACKING_HUMAN_HAND_THANK       = 24 ;   // 感谢手势
    public static final int LM_TRACKING_HUMAN_HAND_TWO_INDEX_FINGER = 25 ;   // 食指拇指


    /** ---------------  LMScreenOrient  */
    public static class LMScreenOrient
    {
        /**
         * Rotation codes are the clockwise angle divided by 90: 90 gives 1, 180 gives 2 and 270
         * gives 3. 99 lies outside that range and marks the unknown case.
         */
        public static final int eClockwiseRotate_0 = 0;
        public static final int eClockwiseRotate_270 = 3;
        public static final int eClockwiseRotate_180 = 2;
        public static final int eClockwiseRotate_90 = 1;
        public static final int eClockwiseRotate_Unknown = 99;
    }


    /** ---------------  LMPixelFormatType  */
    public static class LMPixelFormatType {
        /**
         * Pixel formats are consecutive ids from 0 to 4, not masks. The first two use four bytes
         * per pixel, the next two use three, and GRAY has a single channel.
         */
        public static final int ePixelFormat_RGBA8888 =
                0;   /* 排列方式[A B G R] 字节序依次为R-G-B-A */
        public static final int ePixelFormat_BGRA8888 =
                1;   /* 排列方式[A R G B] 字节序依次为B-G-R-A */
        public static final int ePixelFormat_BGR888 =
                2;   /* 排列方式[R G B] 字节序依次为B-G-R */
        public static final int ePixelFormat_RGB888 =
                3;   /* 排列方式[B G R] 字节序依次为R-G-B */
        public static final int ePixelFormat_GRAY =
                4;   /* 排列方式[Y] 即单通道 */

    }



    /**
     * Model ids 18 and 19 for face beauty and face fitting, a numbering separate from the 0-based
     * LM_ST_* models.
     */
    public static final int LM_TT_FACE_FITTING_MODEL = 19;
    public static final int LM_TT_FACE_BEAUTY_MODEL = 18;



    /** --------------- courier_object_type_attribute_* 类型 ---------------*/

    public static final int LM_TT_HAIR_PARAM                 =     2;  // st_renderer_hair_param_p   // 染发参数
    /**
     * Parameter attribute ids are consecutive from 2 to 17; they are values rather than bits and
     * do not collide with the 1000-range ids below.
     */
    public static final int LM_TT_PORTRAIT_PARAM             =     3;  // st_renderer_portrait_param // 人像模式参数
    public static final int LM_TT_PORTRAIT_METAL_PARAM       =     4;  // st_renderer_portrait_metal_param // 人像模式光源参数
    public static final int LM_TT_PORTRAIT_METAL_SHADER      =     5;  // st_renderer_portrait_metal_shader_config // color luts
    public static final int LM_TT_SKY_PARAM                  =     6;  // st_renderer_sky_param      // 天空参数
    public static final int LM_TT_SLAM_PARAM                 =     7;  // st_renderer_slam_param     // 单目slam参数
    public static final int LM_TT_MUG_PARAM                  =     8;  // st_renderer_mug_param      // 杯子参数
    public static final int LM_TT_FACE_PARAM                 =     9;  // st_renderer_face_param     //　美白，美肤，美型等参数调节
    public static final int LM_TT_FACEATTRI_PARAM            =     10; // st_renderer_faceattri_param//　人脸属性参数
    public static final int LM_TT_FACE_EXTRA_PARAM           =     11;
    public static final int LM_TT_HAND_REG_PARAM             =     12; // 手部检测和回归，输入courier_object_render_handle
    public static final int LM_TT_HAND_DETETION_PARAM        =     13;
    public static final int LM_TT_HAND_GESTURE_PARAM         =     14;
    public static final int LM_TT_HAND_KEYPOINT_PARAM        =     15;
    public static final int LM_TT_CATFACE_PARAM              =     16; // cat_face render params
    public static final int LM_TT_SKELETON_PARAM             =     17; // skeleton render params

    /** ---------------  courier_object_type_attribute_* 类型(try_get)   ---------------*/

    public static final int LM_TT_FACE_DETECT_INTERVAL       =     1000;  // 默认 1000
    /**
     * Try-get attribute ids run from 1000 to 1005, well clear of the 2 to 17 parameter ids, so one
     * id space can carry both groups.
     */
    public static final int LM_TT_FACE_EXTRA_SMOOTH_LEVEL    =     1001;  // 默认 0
    public static final int LM_TT_HAND_DETECT_LIMIT          =     1002;  // 默认 0
    public static final int LM_TT_ARTTR_GENDER_SCORE_THRESHOLD =   1003;  // 男女分类评分的阈值：默认 0.0， 大于此值是女，小于此值为男,代表中性
    public static final int LM_TT_ARTTR_GENDER_ATTRATIVE_THRESHOLD = 1004; // 满分是1
    /**
     * With a step of 2, attribute detection runs on every second frame, so its results refresh
     * half as often as with the default step of 1.
     */
    public static final int LM_TT_ARTTR_DETECT_STEP          =     1005;  //默认 1 , 设置为 2, 就2帧人脸检测一次年龄性别attractive表情


    ///////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////
    // for faceai
    // track type
    public static final int LM_TT_SLAM = 1 << 12;
    /**
     * Track-type bits here are 3 to 10, 12 to 16 and 18, each used once, so face plus hand is 8 |
     * 32 = 40. Bit 11 is taken by LM_APPLE_ARKIT below, so no flag in this group may reuse it.
     */
    public static final int LM_TT_FACE_BEAUTY = 1 << 15;                        // 美颜
    public static final int LM_TT_SKELETON = 1 << 13;                        // 骨骼
    public static final int LM_TT_BLING = 1 << 14;                        // 美瞳
    public static final int LM_TT_HAIR = 1 << 9;
    public static final int LM_TT_PORTRAIT = 1 << 8;
    public static final int LM_TT_SKY   = 1 << 10;
    public static final int LM_TT_MUG = 1 << 7;
    public static final int LM_TT_CAT_FACE = 1 << 6;                    // 猫脸
    public static final int LM_TT_HUMAN_HAND = 1 << 5;                  // 手
    public static final int LM_TT_HUMAN_FACEATTRIBUTE = 1 << 4;         // 人脸属性
    public static final int LM_TT_HUMAN_FACE = 1 << 3;                  // 人脸
    public static final int LM_TT_LIPSEG = 1 << 16;                     // 唇部分割
    public static final int LM_TT_FACE_FITTING = 1 << 18;
    ///////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////
    // for apple arkit
    public static final int LM_APPLE_ARKIT  = 1 << 11;
    ///////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////


    // lm_tracking_result_t 中的attribute_id
    public static final int LM_TRACKING_ENABLE_VIDEO        = 26;
    /**
     * Enable ids run from 26 to 38 and then 40, with 39 given to the gender attribute below, so
     * every id in this attribute space stays distinct.
     */
    public static final int LM_TRACKING_ENABLE_IMAGE        = 27;
    public static final int LM_TRACKING_ENABLE_FACE         = 28;
    public static final int LM_TRACKING_ENABLE_FACE_EXTRA   = 29;
    public static final int LM_TRACKING_ENABLE_HAND         = 30;
    public static final int LM_TRACKING_ENABLE_EYEBALL      = 31;
    public static final int LM_TRACKING_ENABLE_IRISH        = 32;
    public static final int LM_TRACKING_ENABLE_EYE          = 33;
    public static final int LM_TRACKING_ENABLE_BROW         = 34;
    public static final int LM_TRACKING_ENABLE_MOUTH        = 35;
    public static final int LM_TRACKING_ENABLE_FACE_240_EXTRA  = 36;
    public static final int LM_TRACKING_ENABLE_HAND_KEYPOIN = 37;
    public static final int LM_TRACKING_ENABLE_IMAGE_SLOW   = 38;
    public static final int LM_TRACKING_ENABLE_240_FAST_MODEL = 40;

    // -------------- lm_tracking_result_t中的attribute_id
    public static final int LM_TRACKING_FACEATTRIBUTE_GENDER                    = 39;
    /**
     * Face attribute ids jump from 39 for gender to 60 through 64 for the rest; these values are
     * compared for equality, not masked.
     */
    public static final int LM_TRACKING_FACEATTRIBUTE_AGE                       = 60;
    public static final int LM_TRACKING_FACEATTRIBUTE_HAPPY_SCORE               = 61;
    public static final int LM_TRACKING_FACEATTRIBUTE_ATTRATIVE                 = 62;
    public static final int LM_TRACKING_FACEATTRIBUTE_EXPRESSION                = 63;
    public static final int LM_TRACKING_FACEATTRIBUTE_RACIAL                    = 64;


}
