/*
 * Decides when AB results may be requested: a non-empty device id, and a saved request time over
 * an hour away.
 */
package com.draletro.beauty.ablib;

import com.lemon.faceu.common.core.AppEnvironment;

/**
 * 请求策略，判断是否应该发送请求
 */
class AbRequestPolicy {

    public static final int ONE_HOUR = 60 * 60 * 1000;

    /**
     * 距上次请求超过一小时
     */
    boolean isConfigExpired() {
        // Math.abs also treats a clock moved back by more than an hour as expired.
        return Math.abs(System.currentTimeMillis() - AbLibUtils.getRequestTime()) > ONE_HOUR;
    }

    /**
     * 存在设备id
     */
    boolean hasDeviceId() {
        String id = AppEnvironment.getInstance().getDeviceId();
        return id != null && !id.equals("");
    }
}
