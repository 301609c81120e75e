/*
 * Shows the launch splash screen. On a deeplink launch it goes straight to MainActivity; otherwise
 * it shows a cached splash ad image for the ad's burn time before moving on. initView picks the
 * branch, and showSplashAd arms a delayed skipRunnable on delayHandler, fits the bitmap to the
 * view on each layout change, and wires the click and skip buttons. Every exit path shown goes
 * through skipToMain, which cancels the pending timer before goToMain starts MainActivity with
 * launch and deeplink extras and finishes this activity. Opening the ad's web page cancels the
 * timer and sets returnedFromWeb, so onResume leaves for the main page once the user comes back.
 */
package com.draletro.beauty.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.lemon.faceu.common.appconfig.AppConfig;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.util.FileUtils;
import com.lemon.faceu.common.image.BitmapLoader;
import com.lemon.faceu.common.image.LoadOptions;
import com.lemon.faceu.common.timing.LaunchLog;
import com.lemon.faceu.common.timing.LaunchTimeMonitor;
import com.lemon.faceu.common.contact.ContactManager;
import com.lemon.faceu.common.manager.data.ad.AdPlayInfo;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.R;
import com.draletro.beauty.advertisement.splash.SplashAd;
import com.draletro.beauty.advertisement.splash.SplashManager;
import com.draletro.beauty.advertisement.splash.SplashReporter;
import com.draletro.beauty.advertisement.splash.SplashUtils;
import com.draletro.beauty.data.FuApplication;
import com.draletro.beauty.mainpage.MainActivity;
import com.draletro.beauty.report.StickerReport;
import com.draletro.beauty.router.RouteHandler;
import com.draletro.beauty.router.RouterManager;
import com.draletro.beauty.uimodule.lazy.BaseActivity;
import com.draletro.beauty.webjs.WebJSActivity;

public class LoadingPageActivity extends BaseActivity {

    private static final String TAG = "LoadingPageActivity";

    /**
     * Set once the ad's web page has been opened; onResume reads it to go to the main page after
     * the user returns.
     */
    private boolean returnedFromWeb;
    /**
     * Created in initView only on the splash path. It is used only when skipRunnable is non-null,
     * and that is set only in showSplashAd, which runs after the handler exists.
     */
    private Handler delayHandler;
    /**
     * The pending auto-advance task for the splash ad. Each early exit removes it so the timer
     * cannot reach goToMain a second time.
     */
    private Runnable skipRunnable;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private SplashManager splashManager;
    private ImageView splashImageView;
    /**
     * Last view size seen by the layout listener. Starting at 0 lets the first non-zero layout
     * load the bitmap, and later passes reload it only when the size changes.
     */
    private int height = 0;
    private int width = 0;
    private SplashReporter adReporter = new SplashReporter();

    private static final String AD_PLAY_OPERATE = "ad_play_operate";
    /**
     * Static, so it lives for the whole process: the cache move in onCreate runs at most once per
     * process, even if this activity is created again.
     */
    private static boolean sentDeviceInfo = false;
    private long startTime;

    Handler mainHandler;
    static final int REQUEST_CODE_SPLASH = 11;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for this request code ends the splash, whatever the result code.
        if (requestCode == REQUEST_CODE_SPLASH) {
            skipToMain();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LaunchLog.logStart("LoadingPage onCreate");
        LaunchTimeMonitor.loadingActivityCreateTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        FuApplication.noopLog("LoadingPageActivity onCreate");
        // Must be created before initView, because a deeplink launch reaches goToMain, which posts
        // to mainHandler, during that call.
        mainHandler = new Handler(Looper.getMainLooper());
        com.lemon.faceu.debug.NoOpDebugMonitor.getInstance().onStageFail("loadingActivity_oncreate_time");
        setContentView(R.layout.layout_splash);
        initView();
        com.draletro.beauty.datareport.manager.DataReporter.report("loading_page_activity_onCreate");
        // Runs after initView, so the setting is written even when a deeplink launch has already
        // started MainActivity and called finish; finish does not stop the rest of onCreate.
        saveDeeplinkToSettings();

        // Moves the volatile cache directory to the deprecated location only when the source
        // exists, the target does not exist yet, and this process has not done it already.
        if (com.lemon.faceu.common.util.FileUtils.exists(com.lemon.faceu.common.config.AppConstants.VOLATILE_CACHE_DIR)
                && !com.lemon.faceu.common.util.FileUtils.exists(com.lemon.faceu.common.config.AppConstants.VOLATILE_CACHE_DEPRECATED_DIR)
                && !sentDeviceInfo) {
            FileUtils.moveFile(com.lemon.faceu.common.config.AppConstants.VOLATILE_CACHE_DIR, com.lemon.faceu.common.config.AppConstants.VOLATILE_CACHE_DEPRECATED_DIR);
            sentDeviceInfo = true;
        }
        com.lemon.faceu.debug.NoOpDebugMonitor.getInstance().onStageReport("loadingActivity_oncreate_time");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the ad's web page goes on to the main page instead of resuming the
        // splash.
        if (returnedFromWeb) {
            skipToMain();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Cancels the old countdown before initView arms a new one. getIntent() still returns the
        // launching intent here because setIntent is not called, so the deeplink check in initView
        // uses the original intent.
        if (null != skipRunnable) {
            delayHandler.removeCallbacks(skipRunnable);
        }
        initView();
    }

    private void showSplashAd() {
        splashManager = SplashManager.getInstance();

        // With no ad, or no cached file for it, there is nothing to show, so the activity moves on
        // at once.
        if (splashManager.hasSplashAds()) {
            final SplashAd splashAd = splashManager.getSplashAd();
            final String localUrl = splashAd.acquireLocalUrl();

            if (!SplashUtils.fileExists(localUrl)) {
                skipToMain();
                return;
            }

            LaunchTimeMonitor.pauseStartTime = System.currentTimeMillis();

            skipRunnable = new Runnable() {
                @Override
                public void run() {
                    LaunchTimeMonitor.pauseEndTime = System.currentTimeMillis();
                    skipToMain();
                }
            };
            // Burn time is in seconds. For example, a burn time of 3 posts the auto-advance 3000
            // ms later.
            delayHandler.postDelayed(skipRunnable, splashAd.getBurnTime() * 1000);

            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int h = splashImageView.getHeight();
                    int w = splashImageView.getWidth();
                    // Layout passes fire often. The bitmap is decoded only when the size has
                    // changed to a non-zero value, so it is not reloaded on every pass and the
                    // zero size before measurement is skipped.
                    if (h != height || w != width) {
                        if (h != 0 && w != 0) {
                            Bitmap bitmap = BitmapLoader.loadBitmap(localUrl, (LoadOptions.Callback)null);
                            // An unreadable cache file is deleted, and the listener is removed so
                            // it stops firing before the splash ends.
                            if (bitmap == null) {
                                FileUtils.deleteFile(localUrl);
                                splashImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                skipToMain();
                                return;
                            }
                            // Crops to the view's aspect ratio using the measured height and
                            // width.
                            Bitmap newBitmap = SplashUtils.cropBitmapToRatio(bitmap, h, w);
                            splashImageView.setImageBitmap(newBitmap);
                        }
                    }
                    // Recorded on every pass, zero sizes included, so the next pass compares
                    // against the latest size.
                    height = h;
                    width = w;
                }
            };
            splashImageView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

            adReporter.reportShow(splashAd.getName());

            // The image is clickable only for play type 1 with a non-empty play URL; otherwise
            // clicks on it do nothing.
            if (splashAd.getPlayType() == 1 && !SplashUtils.isNullOrEmpty(splashAd.getPlayUrl())) {
                splashImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        adReporter.reportClick(splashAd.getName());
                        openWebPage(splashAd.getPlayUrl());
                    }
                });
            }

            findViewById(R.id.tv_ignore).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the current ad again from the manager rather than using the captured
                    // one, and skips the report when the manager has none.
                    if (null != splashManager.getSplashAd()) {
                        adReporter.reportSkip(splashManager.getSplashAd().getName());
                    }
                    findViewById(R.id.tv_ignore).setVisibility(View.INVISIBLE);
                    findViewById(R.id.iv_loading).setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(LoadingPageActivity.this, R.anim.anim_skip_loading);
                    findViewById(R.id.iv_loading).setAnimation(animation);
                    animation.start();
                    skipToMain();
                    LaunchTimeMonitor.pauseEndTime = System.currentTimeMillis();
                }
            });
        } else {
            skipToMain();
        }
    }

    /**
     * Returns true only when the web activity was started. On failure the countdown keeps running,
     * so the splash still ends on time.
     */
    private boolean openWebPage(String webPageUrl) {
        if (SplashUtils.isNullOrEmpty(webPageUrl)) {
            return false;
        }

        try {
            Intent intent = new Intent(this, WebJSActivity.class);
            intent.putExtra("web_js_activity_arg_page_url", webPageUrl);
            startActivity(intent);

            // Cancels the countdown so the main page does not open while the user is on the web
            // page; onResume uses the flag to advance on return.
            returnedFromWeb = true;
            delayHandler.removeCallbacks(skipRunnable);
            LaunchTimeMonitor.adsJumped = true;
            return true;

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Shared by onCreate and onNewIntent; applyDefaultConfig reports a normal launch before the
     * branch is chosen.
     */
    void initView() {
        applyDefaultConfig();
        // A deeplink launch goes straight to the main page without the splash ad.
        if (isDeeplinkLaunch()) {
            skipToMain();
        } else {
            splashImageView = (ImageView) findViewById(R.id.splash);
            // The handler is created only on the splash path, because the deeplink path never arms
            // a timer.
            delayHandler = new Handler(Looper.getMainLooper());
            showSplashAd();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the timer and layout listener so neither runs against a destroyed activity.
        if (null != skipRunnable) {
            delayHandler.removeCallbacks(skipRunnable);
        }

        if (null != splashImageView && null != layoutListener) {
            splashImageView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }

    private void skipToMain() {
        // Cancels the countdown first, so after an early exit the timer cannot start MainActivity
        // a second time.
        if (null != skipRunnable) {
            delayHandler.removeCallbacks(skipRunnable);
        }
        goToMain(null);
    }

    @app.annotation.MethodMarker
    private void goToMain(AdPlayInfo adPlayInfo) {
        FuApplication.noopLog("goToMain");

        LaunchTimeMonitor.goToMainTime = System.currentTimeMillis();
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("launch_case", "launch_app");
        // The launch URI is forwarded even when its scheme is not the app's own, such as an
        // open_url extra with another scheme. Only a matching scheme also marks the entry as a
        // deeplink and schedules the route.
        Uri uri = getLaunchUri();
        if (uri != null) {
            intent.putExtra("uri_cmd_action", uri.getQueryParameter("action"));
            intent.putExtra("uri_cmd_full", uri);
            if (isDeeplinkLaunch()) {
                Logger.i("URouter", "goToMain to launchFromDeeplink ");
                intent.putExtra("enter_case", "deeplink");
                final RouteHandler routeHandler = RouterManager.INSTANCE.getDispatcher().resolve(uri);
                // The resolved route runs one second later on the main looper, after MainActivity
                // has been started and this activity finished; a URI with no matching handler does
                // nothing.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (routeHandler != null) {
                            routeHandler.handle(null, null, null);
                        }
                    }
                }, 1000L);
            }
        }

        if (adPlayInfo != null) {
            intent.putExtra("ad_play", adPlayInfo);

            //没有配置跳转链接，不跳转
            if (adPlayInfo.type == 10 && !StringUtils.isNullOrEmpty(adPlayInfo.url)) {
                Uri adUri = Uri.parse(adPlayInfo.url);
                if (adUri != null) {
                    intent.putExtra("uri_cmd_full", adUri);
                }
            }
        }

        FuApplication.noopLog("start CameraMainActivity");
        startActivity(intent);
        // Finishes the splash so it does not stay in the back stack; the zero transitions suppress
        // the switch animation.
        finish();
        overridePendingTransition(0, 0);
        LaunchLog.logStep("LoadingPage onCreate");
    }

    @Override
    protected boolean isFeatureEnabled() {
        return false;
    }

    private void applyDefaultConfig() {
        // Only launches that are not deeplinks are reported here.
        if (!isDeeplinkLaunch()) {
            StickerReport.reportAppLaunch("default", this);
        }
    }

    /**
     * True only when the launch URI, from any source getLaunchUri checks, carries exactly the
     * app's configured scheme. A missing URI or an empty scheme counts as not a deeplink.
     */
    private boolean isDeeplinkLaunch() {
        Uri uri = getLaunchUri();
        if (uri != null) {
            String scheme = uri.getScheme();
            if (!TextUtils.isEmpty(scheme) && AppConfig.getScheme().equals(scheme)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks for the launch URI in this order: the intent's data, then the deep_link extra when
     * is_push is true, then the open_url extra. It returns null when none is set. For example, a
     * push intent with an empty deep_link still falls back to open_url.
     */
    private Uri getLaunchUri() {
        Uri uri = null;
        Intent intent = getIntent();
        if (intent != null) {
            uri = intent.getData();
            if (uri == null) {
                if (intent.getBooleanExtra("is_push", false)) {
                    String pushDeeplink = intent.getStringExtra("deep_link");
                    if (!StringUtils.isNullOrEmpty(pushDeeplink)) {
                        return Uri.parse(pushDeeplink);
                    }
                }
                Bundle bundle = intent.getExtras();
                if (bundle != null ) {
                    String url = bundle.getString("open_url");
                    if (!TextUtils.isEmpty(url)) {
                        uri = Uri.parse(url);
                    }
                }
            }
        }
        return uri;
    }

    /**
     * Unlike getLaunchUri, this checks only the intent's data URI. The entry holds the URI string
     * only when ContactManager is available and the scheme matches. Every other case clears it,
     * except a null intent while ContactManager is available, which leaves it unchanged.
     */
    private void saveDeeplinkToSettings() {
        if (ContactManager.isAvailable()) {
            if (getIntent() != null) {
                Uri uri = getIntent().getData();
                if (uri != null && AppConfig.getScheme().equals(uri.getScheme())) {
                    AppEnvironment.getInstance().getSettings().setString(48, uri.toString());
                } else {
                    AppEnvironment.getInstance().getSettings().setString(48, null);
                }
            }
        } else {
            AppEnvironment.getInstance().getSettings().setString(48, null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes Back, so the user cannot leave the splash screen with it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
