/*
 * Stores integer effect values keyed by a mode string, with per-type defaults taken from a static
 * table. setValue writes the value and tracks which modes hold a non-zero value. get returns the
 * stored value for the mode, or the default for the given type.
 */
package com.draletro.beauty.albumimport;

import android.util.SparseIntArray;

import com.lemon.faceu.openglfilter.gpuimage.base.FilterEffect;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class EffectParamStore {
    private static final int DEFAULT_MODE = 0;


    /**
     * A type absent from this table reads as 0, the SparseIntArray default.
     */
    private static SparseIntArray defaultValues = new SparseIntArray();
    static {
            defaultValues.put(3, 0);
            defaultValues.put(4, 0);
            defaultValues.put(13, 0);
            defaultValues.put(9, 30);
            defaultValues.put(6, 30);
            defaultValues.put(7, 30);
            defaultValues.put(8, 30);
            defaultValues.put(14,  0);
            defaultValues.put(5, 80);
            defaultValues.put(15, 70);
    }


    private WeakReference<FilterEffect> effectRef = null;
    private long version = 1L;

    private Map<String, Integer> valueMap = new HashMap<>();

    //活动的参数
    private Set<String> activeKeys = new HashSet<>();

    /**
     * Lookup uses the mode alone, so two types that share a mode share one stored value; the type
     * only chooses the default. Example: with nothing stored, get(m, 9) returns 30 and get(m, 1)
     * returns 0.
     */
    public int get(String mode, int type) {
        if (type == 5 || 15 == type) {
            return valueMap.containsKey(mode) ? valueMap.get(mode) : defaultValues.get(type);
        } else {
            // String.valueOf on a non-null String returns the same text. This branch therefore
            // differs from the first only for a null mode, which it looks up under the text
            // "null".
            return valueMap.containsKey(String.valueOf(mode))
                    ? valueMap.get(String.valueOf(mode)) : defaultValues.get(type);
        }
    }

    public void setValue(String mode, int type, int value) {
        if (15 == type || 5 == type) {
            valueMap.put(mode, value);
            updateActiveKeys(mode, type, value);
        } else {
            valueMap.put(String.valueOf(mode), value);
            updateActiveKeys(String.valueOf(mode), type, value);
        }
    }

    /**
     * The type is not used. A mode leaves the set when its value becomes 0 and joins the set for
     * any other value.
     */
    private void updateActiveKeys(String mode, int type, int value) {
        if (value == 0) {
            activeKeys.remove(mode);
        } else {
            activeKeys.add(mode);
        }
    }

    /**
     * Ignores the mode and returns the table default, which is 0 for an unknown type.
     */
    public int getDefault(String mode, int type) {
        return defaultValues.get(type);
    }

    public long getVersion() {
        return version;
    }
}
