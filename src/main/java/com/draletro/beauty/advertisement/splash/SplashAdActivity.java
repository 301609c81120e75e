/*
 * Full-screen splash ad screen. On creation and on each new intent it asks SplashManager whether
 * an ad may be shown and records the showing through acquireLocalUrl. It then either closes at
 * once or shows the cached image. The image is decoded and cropped in a global-layout listener
 * once the ImageView has a real size, and a delayed task closes the screen after the ad's burn
 * time. The timer, the skip button and a tap on a web-type ad all end in exit(); the back key is
 * swallowed.
 */
package com.draletro.beauty.advertisement.splash;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lemon.faceu.common.image.LoadOptions;
import com.lemon.faceu.common.image.BitmapLoader;
import com.lemon.faceu.common.util.FileUtils;
import com.lemon.faceu.common.util.SystemUiUtils;
import com.draletro.beauty.R;
import com.draletro.beauty.uimodule.lazy.BaseActivity;
import com.draletro.beauty.webjs.WebJSActivity;

/**
 * 检查文件是否下载, 然后拉起闪屏广告Activity
 */
public class SplashAdActivity extends BaseActivity {
    private SplashManager splashManager;
    private Handler handler;
    private ImageView splashImage;
    /**
     * Kept in a field so onDestroy can remove it from the ImageView's tree observer.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Last size seen by the layout listener; starting at 0 means the first nonzero layout always
     * loads the bitmap.
     */
    private int height = 0;
    private int width = 0;
    private SplashReporter reporter = new SplashReporter();

    @Override
    protected void initContent(FrameLayout frameLayout, Bundle bundle) {
        SplashLog.info(" initView ");

        splashManager = SplashManager.getInstance();
        // Skip button: reports the skip, swaps itself for the spinning loading icon, then closes
        // the screen.
        findViewById(R.id.tv_ignore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (splashManager.getSplashAd() != null) {
                    reporter.reportSkip(splashManager.getSplashAd().getName());
                }
                findViewById(R.id.tv_ignore).setVisibility(View.INVISIBLE);
                findViewById(R.id.iv_loading).setVisibility(View.VISIBLE);
                Animation operatingAnim = AnimationUtils.loadAnimation(com.draletro.beauty.advertisement.splash.SplashAdActivity.this, R.anim.anim_skip_loading);
                findViewById(R.id.iv_loading).setAnimation(operatingAnim);
                operatingAnim.start();
                exit();
            }
        });
        // Bound to the main looper so the delayed exit runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        splashImage = findViewById(R.id.splash);
        loadSplashAd();
    }


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        SystemUiUtils.setup(com.draletro.beauty.advertisement.splash.SplashAdActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (splashImage != null && layoutListener != null) {
            splashImage.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent to the running screen reruns the whole check, which records another showing
        // when an ad is available.
        loadSplashAd();
    }

    private void loadSplashAd() {
        SplashLog.info(" initAdvertisement -- splash : " + splashManager.getSplashAd());
        if (splashManager.hasSplashAds()) {
            final SplashAd splashAd = splashManager.getSplashAd();
            // acquireLocalUrl also increments the daily count and stamps the last-shown time, so
            // this showing is recorded before the file check below.
            final String localUrl = splashAd.acquireLocalUrl();
            if (SplashUtils.fileExists(localUrl)) {
                // Closes the screen after the burn time in seconds, e.g. burnTime 5 gives a 5000
                // ms delay.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exit();
                    }
                }, splashAd.getBurnTime() * 1000);
                layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int curHeight = splashImage.getHeight();
                        int curWidth = splashImage.getWidth();
                        // Decodes only when the size changed to a nonzero value, so layout passes
                        // at the same size do not reload; e.g. 0x0 then 1080x1920 then 1080x1920
                        // loads once.
                        if (((curHeight != height || curWidth != width)) && curHeight != 0 && curWidth != 0) {
                            Bitmap bitmap = BitmapLoader.loadBitmap(localUrl, (LoadOptions.Callback) null);
                            if (bitmap == null) {
                                // An unreadable file is deleted, so the next hasSplashAds finds it
                                // missing and downloads it again.
                                FileUtils.deleteFile(localUrl);
                                finish();
                                return;
                            }

                            // cropBitmapToRatio receives the view height first, then the width.
                            Bitmap cropBitmap = SplashUtils.cropBitmapToRatio(bitmap, curHeight, curWidth);
                            splashImage.setImageBitmap(cropBitmap);

                        }
                        height = curHeight;
                        width = curWidth;
                    }
                };
                splashImage.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

                reporter.reportShow(splashAd.getName());
                // Only web-type ads with a non-empty play URL become clickable; other ads show the
                // image with no tap action.
                if (splashAd.getPlayType() == SplashConstants.PLAY_TYPE_WEB
                        && !SplashUtils.isNullOrEmpty(splashAd.getPlayUrl())) {
                    splashImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SplashLog.info(" click to web");
                            reporter.reportClick(splashAd.getName());
                            openWebPage(splashAd.getPlayUrl());
                        }
                    });
                }
            } else {
                // No file at the path, so the screen closes without showing anything.
                exit();
            }
        } else {
            exit();
        }
    }

    /**
     * Finishes with no transition animation, so the splash disappears without a fade or slide.
     */
    private void exit() {
        finish();
        overridePendingTransition(0, 0);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        SystemUiUtils.onFocusChanged(com.draletro.beauty.advertisement.splash.SplashAdActivity.this, hasFocus);
    }
    /**
     * 尝试展示网页
     * @param url 网页url
     */
    private boolean openWebPage(String url) {
        if (SplashUtils.isNullOrEmpty(url)) {
            return false;
        }

        try {
            Intent intent = new Intent(com.draletro.beauty.advertisement.splash.SplashAdActivity.this, WebJSActivity.class);
            intent.putExtra("web_js_activity_arg_page_url", url);
            startActivity(intent);
            SplashLog.info("open to webiew");
            exit();
            return true;
        } catch (Exception e) {
            SplashLog.error("error at openWebActivity :" + e.getMessage());

            return false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the ad can end only by timer, skip or a tap on the ad.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 是否显示 toolBar
     */
    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_splash;
    }
}
