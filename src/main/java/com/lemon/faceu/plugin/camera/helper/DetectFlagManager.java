/*
 * Chooses the detection flag string sent to the camera display's ImageCore. setCameraDisplay must
 * come first: it stores the display and snapshots Detect240Config. updateDetectFlags then either
 * passes the given flags through or rebuilds them from the active effects with face_240_detect
 * removed. It rebuilds only before 240 detection starts and on a matching device. start240Detect
 * persists the switch and resends the last raw flags.
 */
package com.lemon.faceu.plugin.camera.helper;

import com.lemon.faceu.plugin.camera.middleware.EffectStatus;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.lm.fucamera.display.ImageCore;

import java.util.List;
import java.util.Map;

/**
 * Desc: 识别标志管理器
 */

public class DetectFlagManager {
    public static final int DETECT_TYPE = 2;
    public static final String FLAG_SEPARATOR = "|";
    private static DetectFlagManager instance;

    public static DetectFlagManager getInstance() {
        if (instance == null) {
            synchronized (DetectFlagManager.class) {
                if (instance == null) {
                    instance = new DetectFlagManager();
                }
            }
        }
        return instance;
    }

    private ImageCore cameraDisplay;
    private String detectFlags;
    private boolean detect240Started;
    private Map<Integer, Integer> effectTypeIds;

    public void setCameraDisplay(ImageCore cameraDisplay) {
        this.cameraDisplay = cameraDisplay;
        detect240Started = Detect240Config.isStarted();
    }

    /**
     * 更新检测标识
     */
    public void updateDetectFlags(List<EffectStatus> statusList, String flags) {
        this.detectFlags = flags;
        // Null or empty flags are stored but not sent, so the display keeps the flags it had.
        if (detectFlags == null || detectFlags.isEmpty()) {
            return;
        }

        // 未开启240检测且设备匹配时，才按特效重新合并识别标识
        if (detect240Started || !DetectDeviceChecker.getInstance().isDeviceIdMatch()) {
            cameraDisplay.setDetectFlags(flags);
        } else {
            // When no effect contributes flags the result is null, which is sent as an empty
            // string to clear the display's flags.
            String newestFlags = joinDetectFlags(statusList);
            if (newestFlags == null) {
                cameraDisplay.setDetectFlags("");
            } else {
                cameraDisplay.setDetectFlags(newestFlags);
            }
        }
    }

    /**
     * 合并识别标识，用"|"分隔
     */
    private String joinDetectFlags(List<EffectStatus> statusList) {
        StringBuilder result = new StringBuilder();
        for (EffectStatus status : statusList) {
            String flag = status.getDetectFlags();
            // Disabled effects and effects without flags add nothing.
            if (status.isDisable() || StringUtils.isNullOrEmpty(flag)) {
                continue;
            }

            if (isDetectRequired(status.getType(), status.getEffectID())) {
                if (flag.equals("face_240_detect")) {
                    continue;
                }
                if (flag.contains("face_240_detect")) {
                    // Removes the token together with one neighbouring separator, so
                    // "a|face_240_detect|b" becomes "a|b".
                    flag = flag.replace("face_240_detect|", "").replace("|face_240_detect", "");
                }
            }
            result.append(flag);
            result.append(FLAG_SEPARATOR);
        }

        String detectFlags = result.toString();
        if (detectFlags.isEmpty()) {
            return null;
        } else {
            // Trims the trailing separator: flags "a" and "b" build "a|b|", which is returned as
            // "a|b".
            return detectFlags.substring(0, detectFlags.length() - FLAG_SEPARATOR.length());
        }
    }

    /**
     * 为 true 时去掉 face_240_detect 标识
     */
    private boolean isDetectRequired(int type, int effectId) {
        // Types 6 to 9 qualify only when their effect ID appears as a value, not a key, in
        // effectTypeIds. Type 15 never qualifies, and every other type always does.
        if(type == 9
                || type == 6
                || type == 7
                || type == 8){
            return effectTypeIds != null && effectTypeIds.containsValue(effectId);
        }else {
            return type != 15;
        }
    }

    /**
     * 开启检测
     */
    public void start240Detect() {
        Detect240Config.markStarted();
        // Only the first call on this manager resends the flags; later calls still rewrite the
        // config.
        if (!detect240Started) {
            detect240Started = true;
            if (cameraDisplay != null) {
                cameraDisplay.setDetectFlags(detectFlags);
            }
        }
    }

    /**
     * 设置特效ID映射
     */
    public void setEffectTypeIds(Map<Integer, Integer> effectTypeIds) {
        this.effectTypeIds = effectTypeIds;
    }
}
