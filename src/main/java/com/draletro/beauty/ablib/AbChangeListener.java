package com.draletro.beauty.ablib;

/**
 * AB变化通知监听者
 */
public interface AbChangeListener {

    /**
     * 通知AB变化
     */
    void onAbUpdated();
}
