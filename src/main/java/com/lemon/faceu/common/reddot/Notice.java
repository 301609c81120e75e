package com.lemon.faceu.common.reddot;

/**
 * The red-dot state under one key: whether the dot shows, the count shown with it, and whether a
 * shown dot takes the place of the count (dot first).
 */
public class Notice {

    final String key;
    boolean showRedDot;
    boolean dotFirst;
    int number;

    public Notice(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public boolean isShowRedDot() {
        return showRedDot;
    }

    public boolean isDotFirst() {
        return dotFirst;
    }

    public int getNumber() {
        return number;
    }
}
