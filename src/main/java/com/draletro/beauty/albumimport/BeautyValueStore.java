/*
 * Holds beauty intensities keyed by integer type id and falls back to a default for any id never
 * set. Ids 90006 to 90009 default to 50, and all others default to 0. The named getters each read
 * one fixed id through getValue. isAllDefault combines them to test whether those ids still hold
 * their defaults and the given type reads 0.
 */
package com.draletro.beauty.albumimport;

import android.util.SparseArray;

public class BeautyValueStore {

    private static final int VALUE_OFF = 0;
    private static final int VALUE_ON = 50;


    /**
     * SparseArray of boxed values. get returns null for an id that was never set, and getValue
     * turns that null into the default.
     */
    SparseArray<Integer> values = new SparseArray<>();

    public int getValue(int typeId) {
        Integer v = values.get(typeId);
        // Example: an unset 90008 returns 50 and an unset 90010 returns 0. A stored value,
        // including 0, takes precedence over the default.
        return v == null ? getDefaultValue(typeId) : v;
    }

    public void setValue(int typeId, int intensity) {
        values.put(typeId, intensity);
    }

    /**
     * True only when the given type reads 0, 90006 to 90009 read 50, and the other fixed ids read
     * 0. Unset ids count through their defaults, so a fresh store returns true for any typeId
     * outside 90006 to 90009 and false for those four.
     */
    public boolean isAllDefault(int typeId) {
        return  getValueOf(typeId) == VALUE_OFF
                && getWhitening() == VALUE_OFF
                && getRuddiness() == VALUE_OFF
                && getSmoothness() == VALUE_OFF
                && getSkinTone() == VALUE_OFF
                && getIntensity() == VALUE_ON
                && getSharpness() == VALUE_ON
                && getEyeSize() == VALUE_ON
                && getFaceSlim() == VALUE_ON
                && getNoseSize() == VALUE_OFF
                && getChinSize() == VALUE_OFF
                && getForeheadSize() == VALUE_OFF
                && getMouthSize() == VALUE_OFF
                && getEyeBrightness() == VALUE_OFF
                && getEyeLift() == VALUE_OFF
                && getJawSize() == VALUE_OFF
                && getNeckSlim() == VALUE_OFF
                && getShoulderSlim() == VALUE_OFF;
    }

    public int getDefaultValue(int typeId) {
        return isIntensityKey(typeId) ? VALUE_ON : VALUE_OFF;
    }

    public int getSmoothness() {
        return getValue(90004);
    }

    public int getValueOf(int typeId) {
        return getValue(typeId);
    }

    public int getIntensity() {
        return getValue(90006);
    }

    public int getSkinTone() {
        return getValue(90005);
    }

    public int getSharpness() {
        return getValue(90007);
    }

    public int getWhitening() {
        return getValue(90002);
    }

    public int getRuddiness() {
        return getValue(90003);
    }

    public int getEyeSize() {
        return getValue(90008);
    }

    public int getFaceSlim() {
        return getValue(90009);
    }

    public int getChinSize() {
        return getValue(90011);
    }

    public int getNoseSize() {
        return getValue(90010);
    }

    public int getForeheadSize() {
        return getValue(90012);
    }

    public int getMouthSize() {
        return getValue(90013);
    }

    public int getEyeBrightness() {
        return getValue(90014);
    }

    public int getEyeLift() {
        return getValue(90015);
    }

    public int getJawSize() {
        return getValue(90016);
    }

    public int getNeckSlim() {
        return getValue(90017);
    }

    public int getShoulderSlim() {
        return getValue(90018);
    }

    /**
     * The ids whose default is 50 rather than 0.
     */
    public boolean isIntensityKey(int key) {
        return  key == 90006
                || key == 90007
                || key == 90008
                || key == 90009;
    }
}
