/*
 * Holds the posture state as static fields, so one value of each is shared by every caller in the
 * process: the current pose and its category, two visibility flags, an enable flag, and the line
 * and flip switches kept as the strings "on" or "off".
 */
package com.draletro.beauty.basic.filter.posture.state;

import com.draletro.beauty.posture.PostureResource;

// 存储当前pose的相关状态
class PostureStore {
    private static PostureResource currentPose;  // 当前使用的pose
    private static String currentPoseCategory = "";   //保存当前pose的分类结果，默认值是""

    private static boolean postureVisible = true; //默认可见
    private static boolean twoIconHidden = false;

    static boolean poseEnabled = false;

    //此变量 用于模型动作线条 关/开的事件
    static String lineOnOff = "on"; //默认 开启
    //此变量 用于模型动作翻转 off/on
    static String overturnOnOff = "off";  //默认 关闭

    /**
     * Both values are replaced in one call; a null pose makes appendPoseInfo skip every pose key.
     */
    public static void setPoseInfo(PostureResource pose, String category) {
        PostureStore.currentPose = pose;
        PostureStore.currentPoseCategory = category;
    }

    public static PostureResource getCurrentPose() {
        return PostureStore.currentPose;
    }

    public static String getCurrentPoseCategory() {
        return PostureStore.currentPoseCategory;
    }

    public static void setPostureVisible(boolean visible) {
        postureVisible = visible;
    }

    public static boolean isPostureVisible() {
        return postureVisible;
    }

    public static boolean isTwoIconHidden() {
        return twoIconHidden;
    }

    public static void setTwoIconHidden(boolean hidden) {
        twoIconHidden = hidden;
    }

}
