/*
 * Collects the parameters of one camera session in a single replaceable object and turns them into
 * flat report json. The static setters write into whichever object instance holds at the time, so
 * every value lands in the session started by the last reset(). toJson() copies each field through
 * put(), which skips nulls; this is why the fields are boxed types, with null meaning never set.
 * buildReportJson and buildReportParams each add one key of their own to a fresh object per call.
 * Callers fill the two nested holders in place through their getters.
 */
package com.draletro.beauty.datareport.camera;

import com.draletro.beauty.datareport.manager.ReportListener;
import com.lemon.faceu.sdk.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the parameters of the current camera session (camera, effects, stats, record and share
 * values) that the capture, decorate and share reports send through DataReporter. Callers set
 * values through the static setters; reset() clears them for a new session and the build methods
 * turn them into the report json. Values never set are left out of the json.
 */
public class CameraReportManager {

    private static final String TAG = "CameraReportManager";

    /** Timing of the last recording: its id and its length in whole seconds. */
    public static class RecordTiming {
        public String recordId;
        public long duration;
    }

    /** How the last recording was made: its id, the camera mode and the face-detect mode. */
    public static class RecordDetail {
        public String recordId;
        public String mode;
        public String faceMode;
    }

    /**
     * Created eagerly, so INSTANCE() and the setters never see null. It is volatile, so a
     * replacement made by reset() on one thread is seen by setters and builds on other threads.
     */
    private static volatile CameraReportManager instance = new CameraReportManager();

    /** Where the media being decorated came from, "1" for a recorded video. */
    public String reportSource;

    /**
     * Boxed so that null can mean never set: put() leaves such keys out, while a set false is
     * still written, e.g. setFirstUse(false) gives "first_use":false.
     */
    private Boolean firstUse;
    private String camera;
    private Long timestamp;
    private String sceneName;
    private String filter;
    private String beauty;
    private String reshape;
    private String lipstick;
    private String contour;
    private String blush;
    private String eyebrow;
    private String style;
    private String whitening;
    private Boolean hasRecorded;
    private String recordId;
    private String effectName;
    private Long effectId;
    private Long effectType;
    private String statKey;
    private Double statValue;
    private String statValueA;
    private String statKeyB;
    private String statValueB;
    private String statKeyC;
    private String statValueC;
    private String recordKey;
    private String appSetting;
    private Integer orientation;
    private Integer filterId;
    private Float exposure;
    private String reshapeParams;
    private String makeupParams;
    private String filterParams;
    private String stickerParams;
    private String extraParams;
    private Integer stickerCount;
    private Boolean video;
    private String text;
    private String template;
    /**
     * Final within one object, but reset() replaces it together with that object, so a holder
     * obtained before reset() no longer feeds the report.
     */
    private final RecordTiming recordTiming = new RecordTiming();
    private final RecordDetail recordDetail = new RecordDetail();
    private ReportListener reportListener;

    /**
     * Private, so only the field initializer and reset() create objects.
     */
    private CameraReportManager() {
    }

    /**
     * Returns the current object; a reference kept across reset() points to the dropped session.
     */
    public static CameraReportManager INSTANCE() {
        return instance;
    }

    /**
     * Starts a new session: every value set before is dropped. The report listener is kept, as it
     * belongs to the stored makeup choice rather than to a session.
     */
    public static synchronized void reset() {
        // The listener is read before the swap, because after it instance already names the empty
        // object.
        ReportListener listener = instance.reportListener;
        instance = new CameraReportManager();
        instance.reportListener = listener;
    }

    /**
     * Writes to the current object; reset() carries it over to the next one.
     */
    public static void setReportListener(ReportListener listener) {
        instance.reportListener = listener;
    }

    public static void setFirstUse(boolean firstUse) {
        instance.firstUse = firstUse;
    }

    public static void setCamera(String camera) {
        instance.camera = camera;
    }

    public static void setTimestamp(long timestamp) {
        instance.timestamp = timestamp;
    }

    public static void setSceneName(String sceneName) {
        instance.sceneName = sceneName;
    }

    public static void setFilter(String filter) {
        instance.filter = filter;
    }

    public static void setBeauty(String beauty) {
        instance.beauty = beauty;
    }

    public static void setReshape(String reshape) {
        instance.reshape = reshape;
    }

    public static void setLipstick(String lipstick) {
        instance.lipstick = lipstick;
    }

    public static void setContour(String contour) {
        instance.contour = contour;
    }

    public static void setBlush(String blush) {
        instance.blush = blush;
    }

    public static void setEyebrow(String eyebrow) {
        instance.eyebrow = eyebrow;
    }

    public static void setStyle(String style) {
        instance.style = style;
    }

    public static void setWhitening(String whitening) {
        instance.whitening = whitening;
    }

    public static void setHasRecorded(boolean hasRecorded) {
        instance.hasRecorded = hasRecorded;
    }

    public static void setRecordId(String recordId) {
        instance.recordId = recordId;
    }

    public static void setEffectName(String effectName) {
        instance.effectName = effectName;
    }

    /**
     * The value is boxed on the way in, so even 0 puts "effect_id":0 in the json; only a setter
     * that was never called leaves the key out.
     */
    public static void setEffectId(long effectId) {
        instance.effectId = effectId;
    }

    public static void setEffectType(long effectType) {
        instance.effectType = effectType;
    }

    public static void setStatKey(String statKey) {
        instance.statKey = statKey;
    }

    /**
     * A NaN or infinite value makes JSONObject.put throw, so put() logs it and the json goes out
     * without stat_value; the same holds for exposure.
     */
    public static void setStatValue(double statValue) {
        instance.statValue = statValue;
    }

    public static void setStatValueA(String statValueA) {
        instance.statValueA = statValueA;
    }

    public static void setStatKeyB(String statKeyB) {
        instance.statKeyB = statKeyB;
    }

    public static void setStatValueB(String statValueB) {
        instance.statValueB = statValueB;
    }

    public static void setStatKeyC(String statKeyC) {
        instance.statKeyC = statKeyC;
    }

    public static void setStatValueC(String statValueC) {
        instance.statValueC = statValueC;
    }

    public static void setRecordKey(String recordKey) {
        instance.recordKey = recordKey;
    }

    public static void setAppSetting(String appSetting) {
        instance.appSetting = appSetting;
    }

    public static void setOrientation(int orientation) {
        instance.orientation = orientation;
    }

    /** The beauty filter's effect type; null when the session has no beauty filter. */
    public static void setFilterId(Integer filterId) {
        // Taking Integer rather than int lets a caller pass null, which drops filter_id from the
        // next json.
        instance.filterId = filterId;
    }

    public static void setExposure(float exposure) {
        instance.exposure = exposure;
    }

    public static void setReshapeParams(String reshapeParams) {
        instance.reshapeParams = reshapeParams;
    }

    public static void setMakeupParams(String makeupParams) {
        instance.makeupParams = makeupParams;
    }

    public static void setFilterParams(String filterParams) {
        instance.filterParams = filterParams;
    }

    public static void setStickerParams(String stickerParams) {
        instance.stickerParams = stickerParams;
    }

    public static void setExtraParams(String extraParams) {
        instance.extraParams = extraParams;
    }

    public static void setStickerCount(int stickerCount) {
        instance.stickerCount = stickerCount;
    }

    public static void setVideo(boolean video) {
        instance.video = video;
    }

    /** "1" when the user wrote a text on the picture, else "0". */
    public static void setText(String text) {
        instance.text = text;
    }

    public static void setTemplate(String template) {
        instance.template = template;
    }

    /**
     * Callers fill recordId and duration in place on the returned object; toJson reads them at
     * build time.
     */
    public static RecordTiming getRecordTiming() {
        return instance.recordTiming;
    }

    /**
     * Filled in place like the timing; mode and faceMode go out as record_mode and face_mode.
     */
    public static RecordDetail getRecordDetail() {
        return instance.recordDetail;
    }

    /**
     * The session values for the capture report, with the source the picture or video came
     * from (0 camera, 1 other sources).
     */
    public static JSONObject buildReportJson(int sourceType) {
        // toJson builds a new JSONObject per call, so the caller may add or overwrite keys without
        // touching the session values.
        JSONObject json = instance.toJson();
        put(json, "source_type", sourceType);
        return json;
    }

    /**
     * The session values for a share report, with the share type (1 picture).
     */
    public static JSONObject buildReportParams(int shareType) {
        // Like buildReportJson: a fresh object per call, with share_type added after the session
        // values.
        JSONObject json = instance.toJson();
        put(json, "share_type", shareType);
        return json;
    }

    /** Same as buildReportParams: the values of the picture or video being shared. */
    public static JSONObject getReportParams(int shareType) {
        return buildReportParams(shareType);
    }

    /**
     * Maps each field to its own json key; no two keys are the same, so the order of the calls
     * does not change the result.
     */
    private JSONObject toJson() {
        JSONObject json = new JSONObject();
        put(json, "first_use", firstUse);
        put(json, "camera", camera);
        put(json, "timestamp", timestamp);
        put(json, "scene", sceneName);
        put(json, "filter", filter);
        put(json, "beauty", beauty);
        put(json, "reshape", reshape);
        put(json, "lipstick", lipstick);
        put(json, "contour", contour);
        put(json, "blush", blush);
        put(json, "eyebrow", eyebrow);
        put(json, "style", style);
        put(json, "whitening", whitening);
        put(json, "has_recorded", hasRecorded);
        put(json, "record_id", recordId);
        put(json, "effect_name", effectName);
        put(json, "effect_id", effectId);
        put(json, "effect_type", effectType);
        put(json, "stat_key", statKey);
        put(json, "stat_value", statValue);
        put(json, "stat_value_a", statValueA);
        put(json, "stat_key_b", statKeyB);
        put(json, "stat_value_b", statValueB);
        put(json, "stat_key_c", statKeyC);
        put(json, "stat_value_c", statValueC);
        put(json, "record_key", recordKey);
        put(json, "app_setting", appSetting);
        put(json, "orientation", orientation);
        put(json, "filter_id", filterId);
        put(json, "exposure", exposure);
        put(json, "reshape_params", reshapeParams);
        put(json, "makeup_params", makeupParams);
        put(json, "filter_params", filterParams);
        put(json, "sticker_params", stickerParams);
        put(json, "extra_params", extraParams);
        put(json, "sticker_count", stickerCount);
        put(json, "is_video", video);
        put(json, "text", text);
        put(json, "template", template);
        // reportSource is public and set directly rather than through a setter; reset() drops it
        // like the rest.
        put(json, "report_source", reportSource);
        // The duration is written only when a record id is set: recordId "r1" with duration 12
        // gives "record_duration":12, while a null recordId leaves the key out even if a duration
        // was set. The conditional yields a Long, so null still reaches put().
        put(json, "record_duration", recordTiming.recordId == null ? null : recordTiming.duration);
        put(json, "record_mode", recordDetail.mode);
        put(json, "face_mode", recordDetail.faceMode);
        return json;
    }

    private static void put(JSONObject json, String key, Object value) {
        // This check is what makes never-set fields absent rather than JSON null.
        if (value == null) {
            return;
        }
        try {
            json.put(key, value);
        } catch (JSONException e) {
            // A failing key is only logged; the other keys are still written, and the json is
            // returned without this one.
            Logger.e(TAG, "put " + key + " failed: " + e.getMessage());
        }
    }
}
