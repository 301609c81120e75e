/*
 * Receives debug callbacks: configuration changes, a start signal, keyed events with payloads,
 * timing and delay records, and start, end, fail and report marks for named stages.
 */
package com.lemon.faceu.debug;

import android.support.annotation.NonNull;

/**
 * 调试监控接口。
 */
public interface DebugMonitor {

    void onConfigChanged(DebugConfig config);

    void onStart();

    void onEvent(@NonNull String key, @NonNull String payload);

    void onTimeRecorded(long timeMs, boolean success);

    void onDelayRecorded(long timeMs);

    void onStageStart(@NonNull String stage);

    void onStageEnd(@NonNull String stage);

    void onStageFail(@NonNull String stage);

    void onStageReport(@NonNull String stage);
}
