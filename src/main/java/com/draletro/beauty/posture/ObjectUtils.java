package com.draletro.beauty.posture;

/**
 * Null-safe object helpers.
 */
public class ObjectUtils {

    private ObjectUtils() {
    }

    /**
     * True when both are null or a equals b.
     */
    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
