package com.draletro.beauty.ablib;

/**
 * AB结果上报监听器
 */
public interface AbReportListener {

    /**
     * 试验组 vid值
     */
    void reportVid(String vid);
}
