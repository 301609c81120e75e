package com.draletro.beauty.albumimport.stats;

import android.util.SparseArray;

import com.lemon.faceu.common.effect.EffectItem;
import com.draletro.beauty.albumimport.BeautyValueStore;
import com.draletro.beauty.albumimport.EffectParamStore;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the album editor's report events, and tells whether the picture carries any edit
 * (which is what the save button and the exit confirmation go by).
 */
public class StatsEvents {

    /** Id of the thin-face entry, the one beauty value outside BeautyValueStore's named list. */
    private static final int FACE_ID = 90001;

    private StatsEvents() {
    }

    /**
     * A report event: its name and parameters.
     */
    public static class StatsEvent {
        public final String name;
        public final Map<String, String> params;

        StatsEvent(String name, Map<String, String> params) {
            this.name = name;
            this.params = params;
        }
    }

    /**
     * Builds an event with the given name.
     */
    public static class Builder {
        private final String name;
        private final Map<String, String> params = new HashMap<>();

        Builder(String name) {
            this.name = name;
        }

        public Builder put(String key, String value) {
            params.put(key, value);
            return this;
        }

        public StatsEvent build() {
            return new StatsEvent(name, params);
        }
    }

    public static Builder create(String name) {
        return new Builder(name);
    }

    /**
     * The save event: the effect chosen in each tab (keyed by tab) and the style id, -1 for none.
     */
    public static StatsEvent forSave(SparseArray<EffectItem> selectedEffects, BeautyValueStore beautyValues,
                                     EffectParamStore levels, long styleId) {
        Builder builder = create("click_album_edit_save").put("style_id", String.valueOf(styleId));
        for (int i = 0; i < selectedEffects.size(); i++) {
            EffectItem item = selectedEffects.valueAt(i);
            if (item != null) {
                builder.put("effect_" + selectedEffects.keyAt(i), String.valueOf(item.getEffectId()));
            }
        }
        builder.put("beauty_default", String.valueOf(beautyValues.isAllDefault(FACE_ID)));
        return builder.build();
    }

    /**
     * True when a style is counted (styleId not -1), an effect was applied, or a beauty value
     * left its default.
     */
    public static boolean hasChanges(SparseArray<EffectItem> appliedEffects, BeautyValueStore beautyValues,
                                     EffectParamStore levels, long styleId) {
        return styleId != -1 || appliedEffects.size() > 0 || !beautyValues.isAllDefault(FACE_ID);
    }
}
