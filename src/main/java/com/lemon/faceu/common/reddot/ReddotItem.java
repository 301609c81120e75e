package com.lemon.faceu.common.reddot;

/**
 * One source of a red dot and the value it contributes (a count, for example).
 */
public class ReddotItem {

    private final Object value;

    public ReddotItem(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
