/*
 * Application entry point that sets up each process as it starts. onCreate stores the instance
 * read by the static context getter and loads the distribution channel, then branches: the main
 * process runs launch initialization and starts the InitializeService thread, while any other
 * process only configures crash reporting. Every process then initializes the Facebook SDK before
 * super.onCreate. MultiDex is installed in attachBaseContext, which runs before onCreate, so
 * classes in secondary dex files can be loaded by then.
 */
package com.draletro.beauty.data;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import app.annotation.ForMainProcess;
import com.facebook.FacebookSdk;
import com.lemon.faceu.common.appconfig.AppConfig;
import com.lemon.faceu.common.compatibility.DeviceCompat;
import com.lemon.faceu.common.config.AppConstants;
import com.lemon.faceu.common.prefs.PreferenceStore;
import com.lemon.faceu.common.startup.ProcessInitializer;
import com.lemon.faceu.common.timing.LaunchTimeMonitor;
import com.lemon.faceu.debug.NoOpDebugMonitor;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.datareport.manager.DataReporter;
import com.draletro.beauty.login.LoadingPageActivity;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Map;

public class FuApplication extends Application {
    static final String TAG = "FuApplication";
    /**
     * Null until onCreate assigns it; getContext and the init thread started from onCreate both
     * read it.
     */
    static FuApplication instance;

    public FuApplication() {
        new Object() {
            public Class<?> getLoadingPageClass() {
                return LoadingPageActivity.class;
            }

            public Context getContext() {
                return instance;
            }

            public String getAppName() {
                Logger.i(TAG, "getAppName");
                return DeviceCompat.getAppName(instance);
            }

            public int getAid() {
                Logger.i(TAG, "getAid");
                return AppConfig.getAid();
            }

            public String getTweakedChannel() {
                return AppConstants.CHANNEL;
            }

            public String getVersion() {
                return DeviceCompat.getVersionName();
            }

            public int getVersionCode() {
                String version = DeviceCompat.getVersionCode(instance);
                if (!TextUtils.isEmpty(version)) {
                    return Integer.valueOf(version).intValue();
                }
                return 0;
            }
        };
    }

    @Override
    @ForMainProcess
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Comes after super.attachBaseContext so that the base context exists when MultiDex reads
        // the app's info.
        MultiDex.install(this);
    }

    /**
     * True when the calling process name equals the package name.
     */
    public static boolean isMainProcess(Context context) {
        return StringUtils.isInProcess(context, context.getPackageName());
    }

    @Override
    public void onCreate() {

        // Assigned before any other step, because initMainProcess starts a thread that passes
        // FuApplication.instance to its initializers.
        instance = this;

        LaunchTimeMonitor.appStartTime = System.currentTimeMillis();

        // 设置渠道
        initChannel();

        // Other processes skip launch init and the background init thread; they only configure
        // crash reporting, with uploading turned off.
        if (StringUtils.isInProcess(this, AppConstants.ProcessName.MAIN_PROCESS_NAME)) {
            initMainProcess();
        } else {
            initCrashReport(false);
        }

        // Runs in every process, after the branch above.
        FacebookSdk.sdkInitialize(getApplicationContext());
        com.facebook.appevents.AppEventsLogger.activateApp(this);

        super.onCreate();
    }

    private void initChannel() {
        loadChannelName();
    }

    /**
     * Launch init runs synchronously on the main thread; the rest continues on the
     * InitializeService thread started next, so onCreate does not wait for it.
     */
    private void initMainProcess() {
        NoOpDebugMonitor.getInstance().onStageFail("application_oncreate_time");

        new LaunchInitManager(this).runLaunchInit();
        InitializeService.startService();
        initDeferred();

        NoOpDebugMonitor.getInstance().onStageReport("application_oncreate_time");
        LaunchTimeMonitor.appCreateBeginTime = System.currentTimeMillis();
    }

    @Override
    public void onTerminate() {
        // Android only calls onTerminate in emulated environments, so on devices this reporter
        // shutdown does not run.
        super.onTerminate();
        DataReporter.getInstance().onDestroy();
    }

    //dummy function
    public static void noopLog(String message) {
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getContext() {
        return instance;
    }

    @ForMainProcess
    private void loadChannelName() {
        // The stored channel defaults to "DEBUG", and the constant is replaced whenever the stored
        // value is non-empty, so only a stored empty string keeps the built-in
        // AppConstants.CHANNEL.
        String channel = PreferenceStore.of(this).getString("channel", "DEBUG");
        if (!StringUtils.isNullOrEmpty(channel)) {
            AppConstants.CHANNEL = channel;
        }
    }

    @ForMainProcess
    private void initCrashReport(boolean isMainProcess) {
        // The strategy tags reports with the channel loaded earlier, so loadChannelName has to run
        // first; isMainProcess decides whether this process uploads reports.
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        strategy.setAppChannel(AppConstants.CHANNEL);
        strategy.setUploadProcess(isMainProcess);
        strategy.setAppVersion("1.8.5.0");
        // Both callbacks defer to the default implementation and return its result unchanged.
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType,
                                                                       final String errorMessage, String errorStack) {
                Map<String, String> map = super.onCrashHandleStart(crashType, errorType,
                        errorMessage, errorStack);
                return map;
            }

            @Override
            public synchronized byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType,
                                                                        final String errorMessage, String errorStack) {
                return super.onCrashHandleStart2GetExtraDatas(crashType, errorType,
                        errorMessage, errorStack);
            }

        });

        Bugly.init(this, AppConstants.APP_SIGN_KEY, false, strategy);
        // Device maker and model are attached to every report as key-value user data, followed by
        // fixed build tags; ProcessInitializer runs only after all of this.
        CrashReport.putUserData(this, "manufacturer", Build.MANUFACTURER);
        CrashReport.putUserData(this, "model", Build.MODEL);
        CrashReport.putUserData(this, "branch", "develop-oversea");
        CrashReport.putUserData(this, "rev", "16765");
        CrashReport.putUserData(this, "build", "2018/11/09 14:05:55.548");


        ProcessInitializer.getInstance().init();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only logs the trim level; nothing is released here.
        Logger.i("application", "onTrimMemory, level: " + level);
    }

    private void initDeferred() {
    }
}
