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

    private static LaunchInitManager instance;

    private final Application application;
    private boolean cameraReady;

    public LaunchInitManager(Application application) {
        this.application = application;
        instance = this;
    }

    /**
     * The manager the application made at launch.
     */
    public static LaunchInitManager getInstance() {
        return instance;
    }

    /**
     * The main camera is up: the launch has ended. Logged once, at the first call.
     */
    public void onCameraReady() {
        if (cameraReady) {
            return;
        }
        cameraReady = true;
        Logger.i(TAG, "camera ready %d ms after app start",
                System.currentTimeMillis() - LaunchTimeMonitor.appStartTime);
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
