/*
 * Implements every DebugMonitor callback as an empty method and exposes one shared instance, so
 * callers can hold a monitor that is never null but records nothing.
 */
package com.lemon.faceu.debug;

import android.support.annotation.NonNull;

public class NoOpDebugMonitor implements DebugMonitor {

    private NoOpDebugMonitor() {
    }

    /**
     * Holder is initialized only when getInstance() first reads it, and JVM class initialization
     * creates INSTANCE exactly once, even under concurrent first calls.
     */
    static class Holder {
        static final NoOpDebugMonitor INSTANCE = new NoOpDebugMonitor();
    }

    public static DebugMonitor getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public void onConfigChanged(DebugConfig config) {
        // No-op
    }

    @Override
    public void onStart() {
        // No-op
    }

    @Override
    public void onEvent(@NonNull String key, @NonNull String payload) {
        // No-op
    }

    @Override
    public void onTimeRecorded(long timeMs, boolean success) {
        // No-op
    }

    @Override
    public void onDelayRecorded(long delayMs) {
        // No-op
    }

    @Override
    public void onStageStart(@NonNull String stage) {
        // No-op
    }

    @Override
    public void onStageEnd(@NonNull String stage) {
        // No-op
    }

    @Override
    public void onStageFail(@NonNull String stage) {
        // No-op
    }

    @Override
    public void onStageReport(@NonNull String stage) {
        // No-op
    }

}
