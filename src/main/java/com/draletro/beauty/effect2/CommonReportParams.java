package com.draletro.beauty.effect2;

import java.util.HashMap;

/**
 * The effect in use, as analytics events carry it: its id is added to an event's parameters.
 */
public class CommonReportParams {

    static final String KEY_EFFECT_ID = "effect_id";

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
}
