package com.draletro.beauty.effect2;

import com.lemon.faceu.common.statistics.StatisticsManager;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The effect in use, as analytics events carry it: its id is added to an event's parameters; and
 * the effect levels the user set, by effect type, as the camera session report carries them.
 */
public class CommonReportParams {

    static final String KEY_EFFECT_ID = "effect_id";

    /**
     * Effect types and the category labels the session report keys them by; the types are the
     * ones the camera applies levels for (beauty 3, reshape 4, filter 5, lips 6, blusher 7,
     * brow 8, features 9, style 15, whitening 18).
     */
    private static final Map<Integer, String> CATEGORY_LABELS = new LinkedHashMap<>();

    static {
        CATEGORY_LABELS.put(5, "滤镜");
        CATEGORY_LABELS.put(3, "美颜");
        CATEGORY_LABELS.put(4, "美型");
        CATEGORY_LABELS.put(6, "口红");
        CATEGORY_LABELS.put(9, "修容");
        CATEGORY_LABELS.put(7, "腮红");
        CATEGORY_LABELS.put(8, "眉毛");
        CATEGORY_LABELS.put(15, "风格");
        CATEGORY_LABELS.put(18, "美白");
    }

    public static long currentEffectId;

    private CommonReportParams() {
    }

    public static long getCurrentEffectId() {
        return currentEffectId;
    }

    public static HashMap<String, String> appendCommonParams(HashMap<String, String> params) {
        params.put(KEY_EFFECT_ID, String.valueOf(currentEffectId));
        return params;
    }

    /**
     * The level of the effect last set under each category, keyed by the category label, added
     * to params (a new map when it is null). Categories with nothing set are left out.
     */
    public static Map<String, String> getEffectParams(Map<String, String> params) {
        Map<String, String> result = params == null ? new HashMap<String, String>() : params;
        for (Map.Entry<Integer, String> category : CATEGORY_LABELS.entrySet()) {
            String value = getStatValue(category.getKey());
            if (value != null) {
                result.put(category.getValue(), value);
            }
        }
        return result;
    }

    /**
     * The key (the effect id, or the prefixed id of a style) of the effect whose level was set
     * last under the type; null when none was.
     */
    public static String getStatKey(int type) {
        return StatisticsManager.getInstance().getLastKey(type);
    }

    /**
     * The level of that effect, as text; null when no level was set under the type.
     */
    public static String getStatValue(int type) {
        String key = getStatKey(type);
        return key == null ? null : String.valueOf(StatisticsManager.getInstance().get(key, type));
    }
}
