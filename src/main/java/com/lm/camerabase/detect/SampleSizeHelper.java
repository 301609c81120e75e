/*
 * Picks an integer downscale divisor from the image's short edge, divides both sides by it and
 * rounds each down to an even number. For example, 1080x1920 gets divisor 3 and becomes 360x640,
 * and 4000x3000 gets 6 and becomes 666x500.
 */
package com.lm.camerabase.detect;

import com.lm.camerabase.common.CameraSettings;
import com.lm.camerabase.utils.LogUtils;

public class SampleSizeHelper {

    private static final String TAG = "SampleSizeHelper";

    /**
     * 按短边计算检测用的降采样尺寸（宽高取偶数）
     */
    public static CameraSettings.Dimension calcDetectSample(int picWidth, int picHeight) {
        int shortEdge = Math.min(picWidth, picHeight);
        int sample = 1;
        if (shortEdge > 3360) {
            sample = 7;
        } else if (shortEdge >= 1920) {
            sample = shortEdge / 480;
        } else if (shortEdge >= 768) {
            sample = 3;
        } else if (picWidth >> 1 >= 256 && picHeight >> 1 >= 256){
            sample = 2;
        }
        int sw = (picWidth / sample) & ~1;
        int sh = (picHeight / sample) & ~1;
        LogUtils.i(TAG, "calcDetectSample width: " + picWidth + ", height: " + picHeight + ", sample: " + sample + ", sw: " + sw + ", sh: " + sh);
        return new CameraSettings.Dimension(sw, sh);
    }
}
