/*
 * Checks the repeating service alarm. Installing it schedules one RTC_WAKEUP alarm an interval
 * ahead. Firing it leaves exactly one alarm again, with a new PendingIntent, due an interval after
 * the firing. The helper bounds each due time between a timestamp taken before the action and the
 * current time.
 */
package com.draletro.beauty.booter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.os.Looper;

import com.draletro.beauty.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

@RunWith(AppTestRunner.class)
public class AlarmReceiverTest {

    @Test
    public void firedAlarmArmsTheNextOneFifteenMinutesOn() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // the alarm is process-wide: one armed by an earlier app start is dropped first
        BooterReceiver.AlarmReceiver.cancelSvrAlarm(app);

        // Taken before installing, so it is the lower bound for when the alarm was armed.
        long installed = System.currentTimeMillis();
        BooterReceiver.AlarmReceiver.installSvrAlarm(app);
        ShadowAlarmManager.ScheduledAlarm armed = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, armed.getType());
        assertDueFifteenMinutesAfter(installed, armed);

        long fired = System.currentTimeMillis();
        alarms.fireAlarm(armed);
        // Main-looper work queued by the fired alarm runs here, so the rearmed alarm is in place
        // before the schedule is read.
        shadowOf(Looper.getMainLooper()).idle();

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        // A different operation shows the receiver armed a fresh alarm rather than leaving the
        // fired one.
        assertNotSame(armed.operation, scheduled.get(0).operation);
        assertDueFifteenMinutesAfter(fired, scheduled.get(0));
    }

    private static void assertDueFifteenMinutesAfter(long from, ShadowAlarmManager.ScheduledAlarm alarm) {
        long due = alarm.getTriggerAtMs() - BooterReceiver.AlarmReceiver.INTERVAL_MS;
        assertTrue(due >= from && due <= System.currentTimeMillis());
    }
}
