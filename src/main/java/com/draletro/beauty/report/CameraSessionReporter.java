/*
 * Gathers the current camera, effect and recording state into the shared static
 * CameraReportManager and has it build one session report JSON. reportCameraSession resets the
 * manager, copies values from a CameraSessionParams and from CommonReportParams,
 * StatisticsManager, stored preferences and CompatConfig into it, then stores buildReportJson's
 * result in reportJson. build is the camera page's entry point: it fills a CameraSessionParams
 * from a Params, runs reportCameraSession, adds the page's own settings to the returned JSON and
 * leaves it in Params.result. Every call drives the same static manager in the order reset,
 * setters, buildReportJson.
 */
package com.draletro.beauty.report;

import android.text.TextUtils;

import com.lemon.faceu.common.compatibility.CompatConfig;
import com.lemon.faceu.common.compatibility.DeviceCompat;
import com.lemon.faceu.common.effect.EffectUtils;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.statistics.StatisticsManager;
import com.lemon.faceu.openglfilter.gpuimage.base.FilterInfo;
import com.lemon.faceu.openglfilter.gpuimage.base.GPUFilter;
import com.lemon.faceu.openglfilter.gpuimage.base.GPUImageExposureFilter;
import com.draletro.beauty.basisplatform.appsetting.AppSettings;
import com.draletro.beauty.datareport.camera.CameraReportManager;
import com.draletro.beauty.datareport.camera.CameraReportSettings;
import com.draletro.beauty.datareport.camera.CameraReportStats;
import com.draletro.beauty.effect2.CommonReportParams;
import com.lm.camerabase.detect.DirectionDetector;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收集相机参数并生成上报 json
 */
public class CameraSessionReporter {

    /**
     * Input and output holder for reportCameraSession: the caller fills the state fields, the call
     * writes the built report back into reportJson and blanks lastFilterName and lastBeautyName.
     */
    public static class CameraSessionParams {
        public boolean isEnabled = false;
        public boolean firstUse = false;
        public boolean hasRecorded = false;
        public boolean isFrontCamera = false;
        public String lastBeautyName;
        public String lastFilterName;
        public String sceneName;
        public GPUImageExposureFilter exposureFilter = null;
        public FilterInfo beautyFilter = null;
        public long timestamp = 0L;
        public int sourceType = 0;
        public DirectionDetector directionDetector = null;
        public String reshapeParams;
        public String makeupParams;
        public String filterParams;
        public String stickerParams;
        public String extraParams;
        public int stickerCount = 0;
        public boolean isVideo = false;
        public boolean isNoFaceMode = false;
        public String recordId;
        public long recordDurationMs = 0;
        public int orientation = 0;
        /**
         * Null until reportCameraSession stores the manager's built report here.
         */
        public JSONObject reportJson = null;
    }

    /**
     * All inputs must be set before the call, because every field is copied into the manager in
     * this one pass; the result is readable only afterwards, from params.reportJson.
     */
    public static void reportCameraSession(CameraSessionParams params) {
        // The shared manager is reset before any setter runs, and buildReportJson runs only after
        // all of them.
        CameraReportManager.reset();

        CameraReportManager.setFirstUse(params.firstUse);
        CameraReportManager.setCamera(params.isFrontCamera ? "front" : "rear");
        CameraReportManager.setTimestamp(params.timestamp);
        CameraReportManager.setSceneName(params.sceneName);

        // Each key of the effect label map is matched by exact text below; keys matching none of
        // the nine labels are skipped, and a label that is absent leaves its setter uncalled.
        Map<String, String> effectsParams = CommonReportParams.getEffectParams(null);

        Iterator<String> iterator = effectsParams.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (TextUtils.equals(key, "滤镜")) {
                CameraReportManager.setFilter(effectsParams.get(key));
            } else if (TextUtils.equals(key, "美颜")) {
                CameraReportManager.setBeauty(effectsParams.get(key));
            } else if (TextUtils.equals(key, "美型")) {
                CameraReportManager.setReshape(effectsParams.get(key));
            } else if (TextUtils.equals(key, "口红")) {
                CameraReportManager.setLipstick(effectsParams.get(key));
            } else if (TextUtils.equals(key, "修容")) {
                CameraReportManager.setContour(effectsParams.get(key));
            } else if (TextUtils.equals(key, "腮红")) {
                CameraReportManager.setBlush(effectsParams.get(key));
            } else if (TextUtils.equals(key, "眉毛")) {
                CameraReportManager.setEyebrow(effectsParams.get(key));
            } else if (TextUtils.equals(key, "风格")) {
                CameraReportManager.setStyle(effectsParams.get(key));
            } else if (TextUtils.equals(key, "美白")) {
                CameraReportManager.setWhitening(effectsParams.get(key));
            }
        }

        CameraReportManager.setHasRecorded(params.hasRecorded);

        // The last filter and beauty names go to the stats and settings singletons and are then
        // blanked on params, so a second report with the same params object sends empty names
        // unless the caller refills them.
        CameraReportStats.getInstance().name = params.lastFilterName;
        CameraReportSettings.getInstance().name = params.lastBeautyName;
        params.lastFilterName = "";
        params.lastBeautyName = "";

        // Built from the user id and the current time in milliseconds: user 42 at time 1000 gives
        // "42_1000".
        CameraReportManager.setRecordId(DeviceCompat.getUserId() + "_" + System.currentTimeMillis());
        // Stat slots 5, 3 and 4 are each read as a key and value; slot 5's key is also used to
        // look up a numeric statistic and, below, is parsed as an effect id.
        String currentStickerKey = CommonReportParams.getStatKey(5);

        String currentStickerValue = CommonReportParams.getStatValue(5);
        double currentStickerType = StatisticsManager.getInstance().get(currentStickerKey, 5);

        String currentBeautyFilterKey = CommonReportParams.getStatKey(3);
        String currentBeautyFilterValue = CommonReportParams.getStatValue(3);

        String currentReshapeKey = CommonReportParams.getStatKey(4);
        String currentReshapeValue = CommonReportParams.getStatValue(4);
        try {
            // The sticker stat key must parse as a long; a null or non-numeric key, or any failure
            // inside the name lookup, is caught and sets a null effect name instead of aborting
            // the report.
            long currentStickerId = Long.parseLong(currentStickerKey);
            CameraReportManager.setEffectName(EffectUtils.getEffectName(currentStickerId));
        } catch (Exception e) {
            CameraReportManager.setEffectName(null);
        }
        CameraReportManager.setEffectId(CommonReportParams.getCurrentEffectId());

        CameraReportManager.setEffectType(
                CommonReportParams.currentEffectId);
        CameraReportManager.setStatKey(currentStickerKey);
        CameraReportManager.setStatValue(currentStickerType);
        CameraReportManager.setStatValueA(currentStickerValue);
        CameraReportManager.setStatKeyB(currentBeautyFilterKey);
        CameraReportManager.setStatValueB(currentBeautyFilterValue);
        CameraReportManager.setStatKeyC(currentReshapeKey);
        CameraReportManager.setRecordKey(currentReshapeKey);
        CameraReportManager.setStatValueC(currentReshapeValue);
        // report setting
        CameraReportManager.setAppSetting(AppSettings.getSettingValue());
        // Source type 1 takes the live direction from the detector and falls back to 1 when there
        // is no detector; every other type uses the orientation the caller passed.
        if (params.sourceType == 1) {
            CameraReportManager.setOrientation(
                    params.directionDetector == null ? 1 : params.directionDetector.getDirection());
        } else {
            CameraReportManager.setOrientation(params.orientation);
        }

        // 更新 录制数据
        CameraReportManager.getRecordTiming().recordId = params.recordId;
        // Integer division truncates to whole seconds: 2500 ms gives 2, and anything under 1000 ms
        // gives 0.
        CameraReportManager.getRecordTiming().duration = (params.recordDurationMs) / 1000L;
        CameraReportManager.getRecordDetail().recordId = params.recordId;
        // The stored mode defaults to 2 when the preference is absent and is then adjusted by the
        // compatibility level: stored 1 with level 0 or below becomes 0, and stored 2 with level 2
        // becomes 1; other combinations pass through unchanged, so stored 2 with level 1 stays 2.
        int deviceConfig = AppEnvironment.getInstance().getStorage().getPreferences().getInt(20171, 2);
        int compatConfig = CompatConfig.instance.level;
        if (compatConfig <= 0 && deviceConfig == 1) {
            deviceConfig = 0;
        }

        // This check runs independently of the one above, which can only produce 0, so at most one
        // of the two rewrites applies.
        if (deviceConfig == 2 && compatConfig == 2) {
            deviceConfig = 1;
        }
        CameraReportManager.getRecordDetail().mode = String.valueOf(deviceConfig);

        // No-face mode forces the reported face mode to 0, whatever the stored preference (default
        // 0) holds.
        int faceDetectEffect = AppEnvironment.getInstance().getStorage().getPreferences().getInt(20190, 0);
        if (params.isNoFaceMode) {
            faceDetectEffect = 0;
        }
        CameraReportManager.getRecordDetail().faceMode = String.valueOf(faceDetectEffect);


        // Without a beauty filter the filter id is sent as null; otherwise its effect type is
        // looked up by the filter's id, with -1 as the fallback.
        if (params.beautyFilter != null) {
            CameraReportManager.setFilterId(AppEnvironment.getInstance().getEffects().getEffectType(params.beautyFilter.getId(), -1));
        } else {
            CameraReportManager.setFilterId(null);
        }
        // The exposure level is scaled to a fraction, so level 50 gives 0.5; with no exposure
        // filter the value is 0.
        CameraReportManager.setExposure(params.exposureFilter == null ? 0f : (params.exposureFilter.getExposureLevel()) / 100f);

        CameraReportManager.setReshapeParams(params.reshapeParams);
        CameraReportManager.setStickerCount(params.stickerCount);
        CameraReportManager.setVideo(params.isVideo);

        CameraReportManager.setMakeupParams(params.makeupParams);
        CameraReportManager.setFilterParams(params.filterParams);
        CameraReportManager.setStickerParams(params.stickerParams);
        CameraReportManager.setExtraParams(params.extraParams);


        // Built last, after every setter above, and keyed by sourceType.
        params.reportJson = CameraReportManager.buildReportJson(params.sourceType);
    }

    /**
     * What the camera page knows of a picture (type 1) or video (type 2) just taken; build fills
     * result.
     */
    public static class Params {
        /**
         * Passed on as the session's sourceType, so 1 also selects detector-based orientation and
         * 2 marks the session as video.
         */
        public int type;
        public boolean flashOn;
        public boolean touchCaptureOn;
        public boolean countdownOn;
        public boolean beautyOn;
        public boolean frontCamera;
        public DirectionDetector directionDetector;
        public int direction;
        public String ratio;
        public String pictureSource;
        public String videoSource;
        public long recordDuration;
        public String sceneName;
        public GPUFilter filter;
        public String photoPath;
        public int countdownValue;
        public boolean extraSettingOn;
        public String fastPhoto;
        public String makeupRemoval;
        public String mirror;
        public String extraInfo;
        /**
         * Set by build and never null after it returns.
         */
        public JSONObject result;
    }

    /**
     * Builds the session report of the capture (through reportCameraSession) and adds the camera
     * page's settings to it; the json is left in params.result.
     */
    public static void build(Params params) {
        // Only the fields below are set and the rest keep their defaults, so this session report
        // has no beauty or exposure filter (filter id null, exposure 0), no sticker, makeup or
        // extra params, and firstUse and hasRecorded are both false.
        CameraSessionParams session = new CameraSessionParams();
        session.isFrontCamera = params.frontCamera;
        session.sceneName = params.sceneName;
        session.sourceType = params.type;
        session.directionDetector = params.directionDetector;
        session.orientation = params.direction;
        session.isVideo = params.type == 2;
        session.recordDurationMs = params.recordDuration;
        // The timestamp is taken when build runs.
        session.timestamp = System.currentTimeMillis();
        reportCameraSession(session);

        // If the manager returned no report, a fresh object is used so the page settings below are
        // still delivered.
        JSONObject json = session.reportJson == null ? new JSONObject() : session.reportJson;
        try {
            json.put("flash", params.flashOn ? "on" : "off");
            json.put("touch_capture", params.touchCaptureOn ? "on" : "off");
            // The countdown value is sent only while the countdown is on; otherwise 0 is sent.
            json.put("countdown", params.countdownOn ? params.countdownValue : 0);
            json.put("beauty", params.beautyOn ? "on" : "off");
            // String fields such as ratio, the sources and the strings further down may be null,
            // and JSONObject.put with a null value removes the key, so such keys are absent rather
            // than present with a null value.
            json.put("ratio", params.ratio);
            json.put("picture_source", params.pictureSource);
            json.put("video_source", params.videoSource);
            // Without a filter the name is empty and the level is 0.
            json.put("filter_name", params.filter == null ? "" : params.filter.getFaceModeName());
            json.put("filter_level", params.filter == null ? 0f : params.filter.getFaceModeLevel());
            json.put("extra_setting", params.extraSettingOn ? "on" : "off");
            json.put("fast_photo", params.fastPhoto);
            json.put("makeup_removal", params.makeupRemoval);
            json.put("mirror", params.mirror);
            json.put("extra_info", params.extraInfo);
        } catch (JSONException e) {
            // Only thrown for non-finite numbers, which none of these is.
        }
        params.result = json;
    }
}
