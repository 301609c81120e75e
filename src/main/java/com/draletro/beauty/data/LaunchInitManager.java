package com.draletro.beauty.data;

import android.app.Application;

import com.draletro.beauty.analytics.AnalyticsInitializer;
import com.draletro.beauty.booter.BooterReceiver;
import com.lemon.faceu.common.config.AppConstants;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.timing.LaunchTimeMonitor;
import com.lemon.faceu.sdk.utils.Logger;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * The main process's launch-time init, run on the main thread from FuApplication before the init
 * thread starts: the app environment, crash reporting (uploading from this process), attribution
 * analytics and the periodic service alarm.
 */
public class LaunchInitManager {

    private static final String TAG = "LaunchInitManager";

    private final Application application;

    public LaunchInitManager(Application application) {
        this.application = application;
    }

    public void runLaunchInit() {
        // Everything after this, the init thread included, reads the environment.
        AppEnvironment.getInstance().init(application);
        initCrashReport();
        AnalyticsInitializer.init(application);
        LaunchTimeMonitor.appLogInitTime = System.currentTimeMillis();
        BooterReceiver.AlarmReceiver.installSvrAlarm(application);
        Logger.i(TAG, "launch init done");
    }

    private void initCrashReport() {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(application);
        strategy.setAppChannel(AppConstants.CHANNEL);
        strategy.setUploadProcess(true);
        strategy.setAppVersion("1.8.5.0");
        Bugly.init(application, AppConstants.APP_SIGN_KEY, false, strategy);
    }
}
