/*
 * Keeps an alarm that fires again every 15 minutes. AlarmReceiver schedules a one-shot RTC_WAKEUP
 * alarm that targets itself, and each delivery cancels the stored PendingIntent and installs a new
 * alarm. The PendingIntent is cached in a static field that install and cancel share. Cancel sets
 * it to null, so the next install creates a new one.
 */
package com.draletro.beauty.booter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lemon.faceu.sdk.utils.Logger;

public class BooterReceiver {
    final static String TAG = "BooterReceiver";

    public static class AlarmReceiver extends BroadcastReceiver {
        /**
         * 15 * 60 * 1000 = 900000 ms between firings.
         */
        public static final int INTERVAL_MS = 15 * 60 * 1000;
        static PendingIntent alarmIntent;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                return;
            }

            // Cancel first so the cached intent is released and install builds a new one for the
            // next firing.
            cancelSvrAlarm(context);
            installSvrAlarm(context);
        }

        public static void installSvrAlarm(Context con) {
            Logger.i(TAG, "installSvrAlarm");
            AlarmManager alarmMgr = (AlarmManager) con.getSystemService(Context.ALARM_SERVICE);
            if (alarmMgr == null) {
                Logger.e(TAG, "setup alarm failed, can't get system service");
                return;
            }
            if (null == alarmIntent) {
                // FLAG_CANCEL_CURRENT cancels any matching PendingIntent before creating this one.
                // The cache lives only as long as the process.
                alarmIntent = PendingIntent.getBroadcast(con, 0, new Intent(con, AlarmReceiver.class), PendingIntent.FLAG_CANCEL_CURRENT);
            }
            // set fires once, by wall-clock time, and wakes the device. The next firing depends on
            // onReceive calling install again.
            alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + INTERVAL_MS, alarmIntent);
        }

        public static void cancelSvrAlarm(Context con) {
            AlarmManager alarmMgr = (AlarmManager) con.getSystemService(Context.ALARM_SERVICE);
            if (alarmMgr == null) {
                Logger.e(TAG, "setup alarm failed, can't get system service");
                return;
            }
            // The field is null if no alarm was installed in this process or it was already
            // cancelled.
            if (null == alarmIntent) {
                Logger.i(TAG, "intent is null, don't need cancel");
                return;
            }
            alarmMgr.cancel(alarmIntent);
            alarmIntent.cancel();
            alarmIntent = null;
        }

    }
}
