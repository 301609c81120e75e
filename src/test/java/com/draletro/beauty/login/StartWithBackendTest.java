package com.draletro.beauty.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.draletro.beauty.AppTestRunner;
import com.draletro.beauty.R;
import com.draletro.beauty.activity.WebViewActivity;
import com.draletro.beauty.advertisement.splash.SplashAdActivity;
import com.draletro.beauty.advertisement.splash.SplashAdRequester;
import com.draletro.beauty.advertisement.splash.SplashGuard;
import com.draletro.beauty.advertisement.splash.SplashImplAccess;
import com.draletro.beauty.advertisement.splash.SplashManager;
import com.draletro.beauty.mainpage.CameraScreen;
import com.draletro.beauty.mainpage.MainActivity;
import com.draletro.beauty.storage.KeyValueStore;
import com.draletro.beauty.storage.PrefsStore;
import com.draletro.beauty.webjs.WebJSActivity;
import com.lemon.faceu.common.config.AppConstants;
import com.lemon.faceu.common.core.AppEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import server.BackendServer;

/** The app's start against the backend stand-in, which the app's hosts resolve to under test. */
@RunWith(AppTestRunner.class)
public class StartWithBackendTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        CameraScreen.phone();
        freshProcess();
        backend = BackendServer.start();
    }

    /** A fresh process: the key-value file, the ad store, its guard and the foreground watcher of this test's app. */
    private static void freshProcess() throws Exception {
        reset(PrefsStore.class, "instance", null);
        reset(SplashAdRequester.class, "sInstance", null);
        reset(SplashGuard.class, "instance", null);
        reset(MainActivity.class, "lastReportTime", 0L);
        SplashImplAccess.freshManager();
        SplashAdRequester.getInstance().start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static void reset(Class<?> owner, String field, Object value) throws Exception {
        Field staticField = owner.getDeclaredField(field);
        staticField.setAccessible(true);
        staticField.set(null, value);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches as a launcher does, and follows the launch page on to the screen it starts. */
    private ActivityController<MainActivity> coldStartToMain() {
        ActivityController<LoadingPageActivity> launch = Robolectric.buildActivity(LoadingPageActivity.class).setup();
        Intent intent = shadowOf(launch.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // the finished launch page goes away
        launch.pause().stop().destroy();
        return main;
    }

    /** Waits for the ad fetch of the main screen's start: the ad and its image stored. */
    private static void awaitAd() throws Exception {
        for (int i = 0; i < 100 && !SplashManager.getInstance().hasSplashAds(); i++) {
            Thread.sleep(100);
            idle();
        }
        assertTrue(SplashManager.getInstance().hasSplashAds());
    }

    /** Moves the ad's wall-clock times (the guard's last background, the last show) back by ms. */
    private static void passTime(long ms) throws Exception {
        for (Object owner : new Object[]{SplashGuard.getInstance(), SplashManager.getInstance().getSplashAd()}) {
            Field time = owner.getClass().getDeclaredField(owner instanceof SplashGuard ? "lastShownTime" : "lastTime");
            time.setAccessible(true);
            time.setLong(owner, time.getLong(owner) - ms);
        }
    }

    /**
     * One life of the app, as a user has it: the first start goes on to the camera screen, which
     * stores the global config and fetches an ad; the ad shows when the app comes back to the
     * foreground, and on the next cold starts, where a tap opens its page, three times a day.
     */
    @Test
    public void theStartReachesTheCameraScreenAndShowsTheAdItFetched() throws Exception {
        ActivityController<MainActivity> main = coldStartToMain();
        assertTrue(main.get().findViewById(R.id.btn_open_gallery).isShown());
        // the config's switches are stored last
        int whatsapp = 0;
        for (int i = 0; i < 100 && whatsapp == 0; i++) {
            Thread.sleep(100);
            whatsapp = AppEnvironment.getInstance().getSystemSettings().getInt("sys.show_whatsapp_fast_share_config", 0);
        }
        assertEquals(1, whatsapp);
        assertEquals("http://share.example/video-share/home",
                AppEnvironment.getInstance().getServerSettings().getString(10014, ""));
        awaitAd();

        // back to the foreground at once: no ad; after thirty seconds away: the ad
        main.pause().stop().restart().resume();
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        main.pause().stop();
        passTime(30 * 1000);
        main.restart().resume();
        Intent splash = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SplashAdActivity.class.getName(), splash.getComponent().getClassName());
        assertFalse(Robolectric.buildActivity(SplashAdActivity.class, splash).setup().get().isFinishing());

        // ten minutes on, the next cold start shows it for its burn time
        passTime(10 * 60 * 1000);
        LoadingPageActivity launch = Robolectric.buildActivity(LoadingPageActivity.class).setup().get();
        assertNull(shadowOf(launch).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(),
                shadowOf(launch).getNextStartedActivity().getComponent().getClassName());

        passTime(10 * 60 * 1000);
        launch = Robolectric.buildActivity(LoadingPageActivity.class).setup().get();
        launch.findViewById(R.id.splash).performClick();
        Intent page = shadowOf(launch).getNextStartedActivity();
        assertEquals(WebJSActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://cdn.example/ad/online/index.html", page.getStringExtra("web_js_activity_arg_page_url"));

        // three shows a day: the fourth start goes straight on
        passTime(10 * 60 * 1000);
        launch = Robolectric.buildActivity(LoadingPageActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(),
                shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
    }

    /** A follow link opens the app, and then the weibo page: in the app, as the weibo app is not there. */
    @Test
    public void aFollowLinkWithoutAShareTypeOpensTheWeiboPage() {
        Uri link = Uri.parse("sweetselfie://main/share?platform=attention.weibo");
        LoadingPageActivity launch = Robolectric.buildActivity(LoadingPageActivity.class,
                new Intent(Intent.ACTION_VIEW, link)).setup().get();
        assertEquals(MainActivity.class.getName(),
                shadowOf(launch).getNextStartedActivity().getComponent().getClassName());

        // the link runs a second later, from the screen in front
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent page = shadowOf(launch).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://weibo.example/u/1000000000", page.getStringExtra("web_view_url"));
    }

    /**
     * Each cold start fetches the ad again and gets the same ad: the stored one stays, its count
     * for the day goes on and its image is fetched once.
     */
    @Test
    public void coldStartsKeepTheStoredAdItsCountAndItsImage() throws Exception {
        ActivityController<LoadingPageActivity> first = Robolectric.buildActivity(LoadingPageActivity.class).setup();
        // no ad yet: straight on to the camera screen
        shadowOf(first.get()).getNextStartedActivity();
        awaitAd();
        first.pause().stop().destroy();
        File image = new File(AppConstants.ADS_DIR, String.valueOf("https://cdn.example/ad/online/splash.png".hashCode()));
        // a second on, so an ad made from the clock again would be another ad (and a second fetch
        // of the first start, which may overlap the first, has landed)
        Thread.sleep(1000);
        long fetchedAt = image.lastModified();

        for (int shows = 1; shows <= 2; shows++) {
            freshProcess();
            long lastFetch = KeyValueStore.getInstance().readLong("key_splash_request_time");
            ActivityController<LoadingPageActivity> launch = Robolectric.buildActivity(LoadingPageActivity.class).setup();
            assertNull(shadowOf(launch.get()).getNextStartedActivity());
            for (int i = 0; i < 100 && KeyValueStore.getInstance().readLong("key_splash_request_time") == lastFetch; i++) {
                Thread.sleep(100);
            }
            assertEquals(shows, KeyValueStore.getPrefs().getInt("key_count"));
            launch.pause().stop().destroy();
        }
        assertEquals(fetchedAt, image.lastModified());
    }
}
