/*
 * No instances can be made; abs passes its float straight to Math.abs.
 */
package com.lemon.common.util;

/**
 * Small numeric helpers.
 */
public class MathUtils {

    private MathUtils() {
    }

    public static float abs(float value) {
        return Math.abs(value);
    }
}
