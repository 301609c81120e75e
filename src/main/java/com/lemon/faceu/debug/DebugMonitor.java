package com.lemon.faceu.debug;

import android.support.annotation.ae;

/**
 * 调试监控接口。
 */
public interface DebugMonitor {

    /**
     * NoOpDebugMonitor leaves every method empty, so callers cannot rely on any side effect.
     */
    void onConfigChanged(DebugConfig config);

    void onStart();

    void onEvent(@ae String key, @ae String payload);

    void onTimeRecorded(long timeMs, boolean success);

    void onDelayRecorded(long timeMs);

    void onStageStart(@ae String stage);

    void onStageEnd(@ae String stage);

    void onStageFail(@ae String stage);

    void onStageReport(@ae String stage);
}
