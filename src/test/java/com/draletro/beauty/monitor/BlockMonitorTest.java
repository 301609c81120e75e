package com.draletro.beauty.monitor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.util.Printer;

import com.draletro.beauty.AppTestRunner;
import com.lemon.faceu.sdk.task.TaskExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppTestRunner.class)
public class BlockMonitorTest {

    /**
     * The app's start runs its init steps (InitializeService), which start the monitor.
     * Robolectric's main looper does not print around the messages it runs, so the test plays
     * that part: it prints on the printer the monitor installed, before and after a "message"
     * that holds the main thread for 1.4 s of (Robolectric) clock time.
     */
    @Test
    public void longMainThreadMessageIsReportedWithItsSampledStack() throws Exception {
        AppTestRunner.awaitStart(10000);
        BlockInstrument monitor = BlockInstrument.Companion.getInstance();
        // the server-set threshold, as InitializeService.startBlockMonitor applies it
        monitor.setBlockThreshold(500);
        Printer looperLog = ReflectionHelpers.getField(Looper.getMainLooper(), "mLogging");
        assertTrue(looperLog instanceof LooperMonitor);
        try {
            looperLog.println(">>>>> Dispatching to Handler (android.os.Handler) {1} null: 0");
            SystemClock.sleep(1300);
            // the stack sampler takes its sample of the held main thread
            shadowOf(TaskExecutor.getHandler("block_stack").getLooper()).idle();
            SystemClock.sleep(100);
            looperLog.println("<<<<< Finished to Handler (android.os.Handler) {1} null");
            shadowOf(TaskExecutor.getHandler("block_handle_log").getLooper()).idle();

            assertTrue(logged("LooperMonitor", "block happened"));
            // the report (network, cores, process, memory, times) was built for the crash reporter
            assertTrue(logged("BlockInfo", "realTimeStart:"));
        } finally {
            monitor.stop();
        }
    }

    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
