/*
 * Static entry point for the posture feature's analytics and shared state: each report method
 * builds a small string map and sends one named event to a single reporting channel, while the
 * setters and getters forward to fields of the package-private PostureStore. appendPoseInfo reads
 * the current pose, its category and the line and flip switches back out of that store. Those
 * values reflect whatever applyPoseInfo, setLineOnOff and setOverturnOnOff last wrote. The capture
 * and touch flags are kept on this class itself rather than in the store.
 */
package com.draletro.beauty.basic.filter.posture.state;

import com.draletro.beauty.datareport.manager.ReportChannel;
import com.draletro.beauty.datareport.manager.DataReporter;
import com.draletro.beauty.posture.PostureResource;
import com.draletro.beauty.tab.posture.PostureTabData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PostureReport {
    private static final String POSE_CANCEL_EVENT = "click_special_effect_pose_cancel";
    private static final String POSE_CATEGORY_EVENT = "click_special_effect_pose_category";
    private static final String POSE_SELECT_EVENT = "click_special_effect_pose";
    private static final String POSE_OPTION_EVENT = "click_special_effect_pose_option";
    private static final String PANEL_PUTAWAY_EVENT = "click_panel_putaway_option";
    private static final String POSE_DBLCLICK_CANCEL_EVENT = "click_special_effect_dblclick_pose_cancel";

    // 线条 关/开， 翻转 off/on
    private static final String POSE_OVERTURN_ONOFF_EVENT = "click_pose_overturn_onoff_option";
    private static final String POSE_LINE_ONOFF_EVENT = "click_pose_line_onoff_option";

    // 取消 POSE
    public static void reportPoseCancel() {
        // Cancel and option-click events carry no parameters, so the overload without a parameter
        // map is used.
        DataReporter.reportEvent(POSE_CANCEL_EVENT, ReportChannel.TOUTIAO);
    }

    // POSE 分类
    public static void reportPoseCategory(String category, String category_id) {
        // Capacity 2 matches the two keys put below; HashMap accepts null values, so a null
        // category or id is passed on rather than rejected here.
        Map<String, String> paramMap = new HashMap<>(2);
        paramMap.put("pose_category", category);
        paramMap.put("pose_category_id", category_id);
        DataReporter.reportEvent(POSE_CATEGORY_EVENT, paramMap, new ReportChannel[]{ReportChannel.TOUTIAO});
    }

    // POSE选择
    public static void reportPoseSelect(String pose, String pose_id) {
        Map<String, String> paramMap = new HashMap<>(2);
        paramMap.put("pose", pose);
        paramMap.put("pose_id", pose_id);
        DataReporter.reportEvent(POSE_SELECT_EVENT, paramMap, new ReportChannel[]{ReportChannel.TOUTIAO});
    }

    // 点击 POSE 选项
    public static void reportPoseOptionClick() {
        DataReporter.reportEvent(POSE_OPTION_EVENT, ReportChannel.TOUTIAO);
    }

    // 收起调节面板
    public static void reportPanelPutaway(String clickWay) {
        Map<String, String> paramMap = new HashMap<>(2);
        // The resource type is fixed to pose; only the way the panel was closed varies per call.
        paramMap.put("resource_type", "pose");
        paramMap.put("click_way", clickWay);
        DataReporter.reportEvent(PANEL_PUTAWAY_EVENT, paramMap, new ReportChannel[]{ReportChannel.TOUTIAO});
    }

    // 二次双击取消
    public static void reportPoseDblClickCancel(String pose, String pose_id) {
        Map<String, String> paramMap = new HashMap<>(2);
        paramMap.put("pose", pose);
        paramMap.put("pose_id", pose_id);
        DataReporter.reportEvent(POSE_DBLCLICK_CANCEL_EVENT, paramMap, new ReportChannel[]{ReportChannel.TOUTIAO});
    }

    //模型动作线条 关(off)/开(on) 点击上报
    public static void reportPoseLineOnOff(String click) {
        HashMap<String, String> paramMap = new HashMap<>(1);
        // ImageWidget sends "off" or "on" here, the same string it stores through setLineOnOff
        // just before.
        paramMap.put("click", click);
        DataReporter.reportEvent(POSE_LINE_ONOFF_EVENT, paramMap, new ReportChannel[]{ReportChannel.TOUTIAO});
    }

    //动作翻转 off/on 点击上报
    public static void reportPoseOverturnOnOff(String click) {
        HashMap<String, String> paramMap = new HashMap<>(1);
        paramMap.put("click", click);
        DataReporter.reportEvent(POSE_OVERTURN_ONOFF_EVENT, paramMap, new ReportChannel[]{ReportChannel.TOUTIAO});
    }

    /**
     * 将当前所使用的POSE的相关信息存入到Json中
     */
    public static JSONObject appendPoseInfo(JSONObject poseInfo) {
        // Null input yields null; otherwise the same object is filled in place and returned.
        if (poseInfo == null) {
            return null;
        }

        PostureResource currentPose = PostureStore.getCurrentPose();
        String category = PostureStore.getCurrentPoseCategory();
        // With no current pose nothing is added and the object comes back unchanged.
        if (currentPose != null) {
            try {
                poseInfo.put("pose", currentPose.getName() == null ? "" : currentPose.getName());
                // Concatenating with an empty string turns the id into text, so an id of 12 is
                // written as "12".
                poseInfo.put("pose_id", currentPose.getId() + "");
                poseInfo.put("pose_category", category);
                // These two switches hold PostureStore's defaults, "on" and "off", until
                // ImageWidget's buttons change them.
                poseInfo.put("pose_line_onoff", PostureStore.lineOnOff);
                poseInfo.put("pose_overturn_onoff", PostureStore.overturnOnOff);

                return poseInfo;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return poseInfo;
    }

    public static <T> void applyPoseInfo(PostureTabData.Item<T> poseRelativeInfo) {
        // Precondition: the item's data must be a PostureResource, or the cast throws
        // ClassCastException; the item's category is stored with it in one call.
        PostureStore.setPoseInfo((PostureResource)poseRelativeInfo.getData(), poseRelativeInfo.getCategory());
    }

    /**
     * Whether the camera is taking a picture now, and whether it was started by a screen touch;
     * set by the camera screen.
     */
    static boolean capturing;
    static boolean touchCapture;

    public static void setCaptureFlag(boolean capturing) {
        PostureReport.capturing = capturing;
    }

    public static void setTouchFlag(boolean touchCapture) {
        PostureReport.touchCapture = touchCapture;
    }

    /**
     * The visibility, icon and enable flags live in package-private PostureStore; these public
     * methods are how code outside this package reads and changes them.
     */
    public static boolean isPostureVisible() {
        return PostureStore.isPostureVisible();
    }
    public static void setPostureVisible(boolean visible) {
        PostureStore.setPostureVisible(visible);
    }

    public static boolean isTwoIconHidden() {
        return PostureStore.isTwoIconHidden();
    }
    public static void setTwoIconHidden(boolean hidden) {
        PostureStore.setTwoIconHidden(hidden);
    }

    public static boolean isPoseEnabled() {
        return PostureStore.poseEnabled;
    }
    /**
     * Unlike the flags above, poseEnabled, lineOnOff and overturnOnOff are written straight to
     * store fields with no store setter in between.
     */
    public static void setPoseEnabled(boolean enabled) { PostureStore.poseEnabled = enabled; }

    public static void setLineOnOff(String lineOnOff) {
        PostureStore.lineOnOff = lineOnOff;
    }

    public static void setOverturnOnOff(String overturnOnOff) {
        PostureStore.overturnOnOff = overturnOnOff;
    }
}
