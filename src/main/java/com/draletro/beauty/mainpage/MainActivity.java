/*
 * Hosts the main camera screen. It records screen metrics, prepares the camera fragment and passes
 * each incoming intent's routes to that fragment as deep links. It also reacts to bus events for
 * downloaded files, login, the smart-beauty guide and force updates. The download, login and
 * smart-beauty listeners live from onCreate to onDestroy, while the force-update listener is
 * registered only between onResume and onPause. Key presses go to the camera fragment first and
 * fall back to this activity. It also holds a pending task and an entrance ad for the fragment,
 * and each is set back to null through its interface callback once used.
 */
package com.draletro.beauty.mainpage;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.adx.custom.utils.AppUtils;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.env.EnvConfig;
import com.lemon.faceu.common.storage.ad.model.AdContent;
import com.lemon.faceu.common.event.FinishChooseEntryEvent;
import com.lemon.faceu.common.event.ForceUpdateEvent;
import com.lemon.faceu.common.event.MainStartedEvent;
import com.lemon.faceu.common.event.SmartBeautyEvent;
import com.lemon.faceu.common.timing.LaunchLog;
import com.lemon.faceu.common.timing.LaunchTimeMonitor;
import com.lemon.faceu.common.reddot.RedDotManager;
import com.lemon.faceu.common.resume.ResumeHandler;
import com.lemon.faceu.common.task.base.model.PendingTask;
import com.lemon.faceu.common.utils.DisplayUtils;
import com.lemon.faceu.common.utils.KeyboardUtils;
import com.lemon.faceu.common.util.SystemUiUtils;
import com.lemon.faceu.common.util.UriUtils;
import com.lemon.faceu.debug.NoOpDebugMonitor;
import com.lemon.faceu.sdk.event.Event;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.event.EventListener;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.R;
import com.draletro.beauty.advertisement.AdvertisementManager;
import com.draletro.beauty.advertisement.splash.SplashGuard;
import com.draletro.beauty.camera.BaseCameraFragment;
import com.draletro.beauty.camera.MultiCameraFragment;
import com.draletro.beauty.config.SceneGlobalConfig;
import com.draletro.beauty.data.FuApplication;
import com.draletro.beauty.datareport.manager.DataReporter;
import com.draletro.beauty.datareport.core.StartupReporter;
import com.draletro.beauty.effect3.FilterStructHolder;
import com.draletro.beauty.receivers.DownloadFileEvent;
import com.draletro.beauty.intent.IntentFactory;
import com.draletro.beauty.smartbeauty.SmartBeautyFacade;
import com.draletro.beauty.uimodule.lazy.BaseActivity;
import com.draletro.beauty.uimodule.lazy.ActivityTracker;
import com.draletro.beauty.uimodule.forceupdate.ForceUpdateActivity;
import com.draletro.beauty.uimodule.widget.ConfirmDialog;
import com.draletro.beauty.uimodule.widget.CustomToast;
import com.ss.android.tea.common.applog.AbtestConfig;

import java.io.File;

import instrument.method.Instrumented;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class MainActivity extends BaseActivity implements PendingTaskHost, FragCameraCallback {
    static final String TAG = "CameraMainActivity";
    private static final int DELAY_MS = 3000;
    /**
     * Static, so every instance in the process shares it. It starts at 0, so the first onResume
     * always requests the config, and later resumes request it only after an hour has passed.
     */
    static long lastReportTime = 0;

    RelativeLayout showLayout;
    /**
     * Found in initContent from the layout's fragment container; key events, deep links, launch
     * cases and the request-14 result are all passed to it.
     */
    MultiCameraFragment cameraFragment;
    /**
     * Handed to hosted code through PendingTaskHost, and kept until clearPendingTask sets it back
     * to null.
     */
    PendingTask pendingTask = null;
    /**
     * The entrance ad held for the camera page until it was shown; null when there is none.
     */
    AdContent entranceAdContent = null;

    /**
     * Created on the main looper in onCreate before super.onCreate runs, and used by onResume to
     * post work.
     */
    Handler mHandler;
    String cachedUrl = "";
    String cachedTag = "";

    View rootView;
    /**
     * Starts true and is recomputed at the top of onCreate; together with
     * EnvConfig.isFullScreenForced() it decides canShowSplash, and so which system UI setup runs.
     */
    private boolean isShortScreen = true;

    private Runnable emptyTask = new Runnable() {
        @Override
        public void run() {
        }
    };

    EventListener forceUpdateListener = new EventListener() {
        @Override
        public boolean onEvent(Event event) {
            // The cast assumes the bus only delivers ForceUpdateEvent to this listener, which is
            // registered under that name alone.
            ForceUpdateEvent forceUpdateEvent = (ForceUpdateEvent) event;
            int power;
            String picUrl;
            String downloadUrl;
            int clearToken;

            // Reads four string params and parses power and cleartoken as ints; any exception
            // while reading them is logged and the listener returns false without opening
            // anything.
            try {
                power = StringUtils.parseInt(((ForceUpdateEvent) event).params.getString("power"));
                picUrl = forceUpdateEvent.params.getString("picurl");
                downloadUrl = forceUpdateEvent.params.getString("downloadurl");
                clearToken = StringUtils.parseInt(forceUpdateEvent.params.getString("cleartoken"));
            } catch (Exception e) {
                Logger.e(TAG, "get force update info faild, " + e.getMessage());
                return false;
            }

           // Only a power of 1 opens ForceUpdateActivity, with the picture URL, the download URL
           // and the parsed clear token; any other value does nothing.
           if (power == 1) {
                Intent intent = new Intent(MainActivity.this, ForceUpdateActivity.class);
                intent.putExtra("pic_url", picUrl);
                intent.putExtra("downloadurl", downloadUrl);
                intent.putExtra("cleartoken", clearToken);
                MainActivity.this.startActivity(intent);
            }

            return false;
        }
    };

    /**
     * Asks the user to confirm installing a downloaded package; it acts only on type 16 events,
     * returning true for them and false for every other type.
     */
    EventListener downloadFileListener = new EventListener() {
        @Override
        public boolean onEvent(final Event event) {
            final DownloadFileEvent downloadEvent = (DownloadFileEvent) event;
            ConfirmDialog confirmDialog = new ConfirmDialog(MainActivity.this);

            if (downloadEvent.getType() == 16) {
                confirmDialog.setContentText("确认安装火山小视频？");
                confirmDialog.setOkText(getString(R.string.str_confirm));
                confirmDialog.setOkListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Opens the downloaded file through a content URI from UriUtils, typed as
                        // a package archive, so an app that handles that MIME type can open it.
                        intent.setDataAndType(UriUtils.getUriForFile(new File(downloadEvent.getFilePath())), "application/vnd.android.package-archive");
                        MainActivity.this.startActivity(intent);
                        dialog.dismiss();
                    }
                });

                confirmDialog.setCancelText(getString(R.string.str_cancel));
                confirmDialog.setCancelListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                confirmDialog.setCancelText("取消");
                confirmDialog.show();
                return true;
            }

            return false;
        }
    };

    /**
     * Each login requests config 779 again and, when a filter struct is already held, zeroes two
     * account storage values before refreshing it.
     */
    EventListener loginListener = new EventListener() {
        @Override
        public boolean onEvent(Event event) {

            new SceneGlobalConfig().requestConfig(779);

            FilterStructHolder filterStructHolder = new FilterStructHolder();
            if (filterStructHolder.getFilterStruct() != null) {
                Logger.i(TAG, "update filter struct");
                AppEnvironment.getInstance().getAccount().getStorage().setLong(20205, 0L);
                AppEnvironment.getInstance().getAccount().getStorage().setInt(20215, 0);
                filterStructHolder.updateFilterStruct();
            }

            Logger.i(TAG, "login event listener");
            return false;
        }
    };

    /**
     * Static, so eligibility is computed at most once per process and reused by every later
     * MainActivity instance.
     */
    private static boolean smartBeautyChecked = false;
    private static boolean smartBeautyEligible = false;
    /**
     * Per instance, and reset to false in each onResume, so the guide can start again after the
     * activity resumes.
     */
    private boolean smartBeautyShown = false;

    EventListener smartBeautyListener = new EventListener() {
        @Override
        public boolean onEvent(Event event) {
            // Waits 1.5 s on the main looper, then returns unless a MainActivity is still the top
            // activity, so the guide does not start over another screen.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!(com.lemon.framework.lifecycle.ActivityTracker.INSTANCE.getTopActivityRef().get() instanceof MainActivity)) {
                        return;
                    }
                    if (!smartBeautyChecked) {
                        smartBeautyChecked = true;
                        smartBeautyEligible = checkSmartBeautyEligible();
                    }
                    // The guide starts only when the process is eligible, it has not been shown
                    // since the last resume, and the facade reports smart beauty as disabled.
                    if (smartBeautyEligible && !smartBeautyShown && SmartBeautyFacade.getInstance().isSmartBeautyDisabled()) {
                        SmartBeautyFacade.getInstance().startGuide(MainActivity.this);
                        smartBeautyShown = true;
                    }
                }
            }, 1500);
            return false;
        }
    };

    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_viewpager;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override
    protected void initContent(FrameLayout container, Bundle savedInstanceState) {
        // Logs the container against the create time stored in onCreate, so the launch timing
        // covers everything up to this point.
        ActivityTracker.record(container, "MainActivity", LaunchTimeMonitor.mainActivityCreateTime);

        // Kept so onStop can hide the soft keyboard from this view.
        rootView = container;
        RedDotManager.getInstance().init();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Screen size in dp and density go into static DisplayUtils fields, which any code reading
        // them shares.
        DisplayUtils.screenWidthDp = StringUtils.pxToDp(this, dm.widthPixels);
        DisplayUtils.screenHeightDp = StringUtils.pxToDp(this, dm.heightPixels);
        DisplayUtils.density = dm.density;

        showLayout = (RelativeLayout) findViewById(R.id.relativelayout_main_show);

        // The fragment must already be in the layout under this id. It is marked as the main page
        // and prepared before any launch case is applied.
        cameraFragment = (MultiCameraFragment) getSupportFragmentManager().findFragmentById(R.id.fl_fragment_content_container);
        cameraFragment.setMainPage(true);
        cameraFragment.prepare();

        handleLaunchCase();
    }

    /**
     * Applies the launch_case extra only when it is non-empty and the camera fragment exists;
     * otherwise the launch goes on with no case.
     */
    private void handleLaunchCase() {
        if (getIntent().hasExtra("launch_case")) {
            String launchCase = getIntent().getStringExtra("launch_case");
            if (!TextUtils.isEmpty(launchCase) && cameraFragment != null) {
                cameraFragment.applyLaunchCase(launchCase);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first, because routeIntent reads getIntent(), which would otherwise
        // still return the intent that started the activity.
        setIntent(intent);
        routeIntent(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        KeyboardUtils.hideKeyboard(this, rootView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Lets the advertisement manager know each time this screen becomes visible.
        AdvertisementManager.getInstance().onActivityStart();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Full-screen focus handling runs only in splash mode, the same mode in which onCreate
        // called SystemUiUtils.setup.
        if (canShowSplash()) {
            SystemUiUtils.onFocusChanged(this, hasFocus);
        }
    }

    @Instrumented
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Integer pixel maths, with the width divided by 3 before the multiplication by 4. For
        // example, 1080x1920 gives 1920 - 360*4 = 480, and the screen counts as short when that is
        // below BaseCameraFragment.MIN_BOTTOM_HEIGHT.
        isShortScreen = DisplayUtils.getScreenHeight() - DisplayUtils.getScreenWidth() / 3 * 4 < BaseCameraFragment.MIN_BOTTOM_HEIGHT;

        LaunchTimeMonitor.mainActivityCreateTime = System.currentTimeMillis();
        LaunchLog.logStart("CameraMainActivity onCreate");
        FuApplication.noopLog("CameraMainActivity onCreate");
        int currentVersion = android.os.Build.VERSION.SDK_INT;
        // API 19 and lower get the fullscreen window flag and a compat theme. Both are applied
        // before super.onCreate, since a theme only affects views inflated after it is set.
        if (currentVersion <= 19) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setTheme(R.style.AppCompatFullScreenTheme);
            Logger.i(TAG, "use compat theme");
        }
        Logger.i(TAG, "build version sdk:%d", currentVersion);
        NoOpDebugMonitor.getInstance().onStageFail("mainActivity_launch_time");
        AppEnvironment.getInstance().getGlobalStorage().setInt(18, 0);
        mHandler = new Handler(getMainLooper());
        // Migration and mHandler are both set up before super.onCreate, so anything that runs
        // during it sees migrated storage and a non-null handler.
        migrateLegacySettings();
        super.onCreate(savedInstanceState);
        AppUtils.showRate(this);
        // These three registrations are undone in onDestroy; the force-update listener is handled
        // separately in onResume and onPause.
        EventBus.getInstance().addListener("DownloadFileEvent", downloadFileListener);
        EventBus.getInstance().addListener("LoginEvent", loginListener);
        EventBus.getInstance().addListener(SmartBeautyEvent.ID, smartBeautyListener);
        routeIntent(false);

        DataReporter.report("main_activity_onCreate");
        StartupReporter.reportLaunch();

        // When launched with is_from_start_event set to true, it dispatches FinishChooseEntryEvent
        // on the bus.
        if (getIntent() != null && getIntent().getBooleanExtra("is_from_start_event", false)) {
            FinishChooseEntryEvent startEvent = new FinishChooseEntryEvent();
            EventBus.getInstance().dispatchEvent(startEvent);
            Logger.i(TAG, "start from event, try finish ChooseEntryActivity");
        }

        applyAbtestConfig();

        postStartupEvent();

        // Splash mode installs the custom system UI; useDefaultSystemUi returns false in exactly
        // this case.
        if (canShowSplash()) {
            SystemUiUtils.setup(this);
        }
    }

    @Instrumented
    void routeIntent(final boolean calledByOnCreate) {
        Logger.i("URouter", "called by onCreate():" + calledByOnCreate);
        // IntentFactory reads the current intent and calls back with a route string and its extras
        // Bundle. Each route goes to the camera fragment as a deep link and is dropped when the
        // fragment is null.
        IntentFactory.from(getIntent()).dispatch(new Function2() {
            @Override
            public Object invoke(Object route, Object extras) {
                return onRoute((String) route, (Bundle) extras);
            }

            public Unit onRoute(String str, Bundle bundle) {
                if (cameraFragment != null) {
                    cameraFragment.handleDeepLink(str, bundle);
                }
                // The callback's result is typed as Unit and carries no value, so null is
                // returned.
                return null;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Mirrors the three registrations made in onCreate, so the bus no longer calls into a
        // destroyed activity.
        EventBus.getInstance().removeListener("DownloadFileEvent", downloadFileListener);
        EventBus.getInstance().removeListener("LoginEvent", loginListener);
        EventBus.getInstance().removeListener(SmartBeautyEvent.ID, smartBeautyListener);
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.i(TAG, "OnKeyDown keyCode: " + keyCode);
        // The fragment sees each key first, and only keys it does not consume reach the back
        // handling and the default handler.
        if (cameraFragment != null && cameraFragment.onKeyDown(keyCode, event)) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back sends the whole task to the background instead of finishing, so this activity
            // is kept rather than destroyed.
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Logger.i(TAG, "OnKeyUp keyCode: " + keyCode);
        if (cameraFragment != null && cameraFragment.onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private boolean canShowSplash() {
        // Splash mode is on for short screens or when full screen is forced by EnvConfig.
        return isShortScreen || EnvConfig.isFullScreenForced();
    }

    @Override
    protected boolean useDefaultSystemUi() {
        // The exact inverse of canShowSplash: the default system UI is used only when
        // SystemUiUtils is not set up.
        return !canShowSplash();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set only while it is still 0, so later resumes keep the first timestamp.
        if (LaunchTimeMonitor.mainActivityResumeTime == 0L) {
            LaunchTimeMonitor.mainActivityResumeTime = System.currentTimeMillis();
        }

        // Posted to the UI handler, so the splash pending id is removed on a later turn of the
        // loop rather than during onResume.
        getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                SplashGuard.getInstance().removePendingId(1);
            }
        });

        FuApplication.noopLog(" CameraMainActivity onResume");
        // Added on each resume and removed in onPause, so force-update prompts open only while
        // this screen is in the foreground.
        EventBus.getInstance().addListener("ForceUpdateEvent", forceUpdateListener);

        if (AppEnvironment.getInstance().shouldHandleResume()) {
            ResumeHandler.handle();
        }

        // 60 * 60 * 1000 = 3,600,000 ms, so config 779 is re-requested at most once an hour across
        // resumes; resuming 59 minutes after the last request does nothing.
        if (System.currentTimeMillis() - lastReportTime > 60 * 60 * 1000) {
            new SceneGlobalConfig().requestConfig(779);
            lastReportTime = System.currentTimeMillis();
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                FuApplication.noopLog(" CameraMainActivity onResume post");
            }
        });

        // Allows the smart-beauty guide to be started once more after this resume.
        smartBeautyShown = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getInstance().removeListener("ForceUpdateEvent", forceUpdateListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request 14 with an OK result and data, it closes any open group selector and stores
        // the returned groupId, which is -1 when the extra is absent.
        if (requestCode == 14 && data != null && resultCode == RESULT_OK) {
            if (cameraFragment.groupSelector != null) {
                cameraFragment.groupSelector.finish();
            }
            cameraFragment.groupId = data.getIntExtra("groupId", -1);
            // The result is forwarded as RESULT_CANCELED, so the superclass does not see it as a
            // success.
            resultCode = RESULT_CANCELED;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public PendingTask getPendingTask() {
        return pendingTask;
    }

    @Override
    public void clearPendingTask() {
        pendingTask = null;
    }

    @Override
    public AdContent getEntranceAdContent() {
        return entranceAdContent;
    }

    /**
     * The camera page played the entrance ad: it is shown once only.
     */
    @Override
    public void onAdContentShown() {
        entranceAdContent = null;
    }

    @Instrumented
    void migrateLegacySettings() {
        // Does nothing without an account. Otherwise it resets one account value and copies legacy
        // values to their new keys only when the target is empty, so a value already present is
        // never overwritten.
        if (AppEnvironment.getInstance().hasAccount()) {
            AppEnvironment.getInstance().getAccount().getStorage().setInt(20043, 0);

            // Global key 28 is filled from account key 20044 only when 28 is null or empty and
            // 20044 has text.
            if (StringUtils.isNullOrEmpty((AppEnvironment.getInstance().getGlobalStorage().getString(28)))) {
                String lastVersion = AppEnvironment.getInstance().getAccount().getStorage().getString(20044);
                if (!TextUtils.isEmpty(lastVersion)) {
                    AppEnvironment.getInstance().getGlobalStorage().setString(28, lastVersion);
                }
            }
            String old31UserId = AppEnvironment.getInstance().getGlobalStorage().getString(31);
            String newUserId = AppEnvironment.getInstance().getAccount().getStorage().getString(20161);
            // The user id moves from global key 31 to account key 20161 only when the old one is
            // set and the new one is empty.
            if (!StringUtils.isNullOrEmpty(old31UserId) && StringUtils.isNullOrEmpty(newUserId)) {
                AppEnvironment.getInstance().getAccount().getStorage().setString(20161, old31UserId);
            }
        }
    }

    @Instrumented
    private void applyAbtestConfig() {
        // 0 is passed as the default for both A/B values, and each result is written to account
        // storage for other code to read.
        int random = AbtestConfig.getConfig("sticker_random_category_key", Integer.valueOf(0)).intValue();
        AppEnvironment.getInstance().getAccount().getStorage().setInt(20220, random);

        int itemRec = AbtestConfig.getConfig("sticker_item_rec_ab_test_key", Integer.valueOf(0)).intValue();
        AppEnvironment.getInstance().getAccount().getStorage().setInt(21009, itemRec);
    }

    private void postStartupEvent() {
        // Posted rather than dispatched directly, so MainStartedEvent goes out on a later turn of
        // the UI loop, after onCreate has returned.
        getUiHandler().post(new Runnable() {
            @Instrumented
            @Override
            public void run() {
                EventBus.getInstance().dispatchEvent(new MainStartedEvent());
            }
        });
    }

    /**
     * Inflates the share toast layout, sets the string resource on its text view and shows it
     * centred for Toast.LENGTH_LONG.
     */
    private void showShareToast(@StringRes int text) {
        CustomToast customToast = new CustomToast(this);
        View view = View.inflate(this, R.layout.toast_share, null);
        TextView textView = (TextView) view.findViewById(R.id.tv_toast);
        textView.setText(text);
        customToast.setView(view);
        customToast.setDuration(Toast.LENGTH_LONG);
        customToast.setGravity(Gravity.CENTER, 0, 0);
        customToast.show();
    }

    private boolean checkSmartBeautyEligible() {
        return false;
    }
}
