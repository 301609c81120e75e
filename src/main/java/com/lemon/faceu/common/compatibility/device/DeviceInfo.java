package com.lemon.faceu.common.compatibility.device;

import android.app.ActivityManager;
import android.content.Context;

/**
 * The device's processor and memory, for reports.
 */
public class DeviceInfo {

    public static int getCpuCoreCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    /** {total, in use} memory in bytes; {0, 0} when the system won't tell. */
    public static long[] getMemoryInfo(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return new long[]{0, 0};
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        return new long[]{info.totalMem, info.totalMem - info.availMem};
    }
}
