/*
 * Checks SplashAdActivity under Robolectric against a live ad whose image a local MockWebServer
 * serves. storeAd puts the ad into the shared SplashManager, which fetches the image, then polls
 * the ads directory until the file lands; only after that is the activity built. One test follows
 * a shown ad to the web page its tap opens. The other walks SplashGuard through missing
 * permissions, a show mark and a pending id, each of which keeps the ad from showing.
 */
package com.draletro.beauty.advertisement.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.draletro.beauty.AppTestRunner;
import com.draletro.beauty.R;
import com.draletro.beauty.webjs.WebJSActivity;
import com.lemon.faceu.common.config.AppConstants;
import com.lemon.faceu.common.core.AppEnvironment;

import java.io.File;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class SplashAdActivityTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        // The environment is initialised with the Robolectric application, and the ads directory
        // is created before any ad is stored, because the fetched image is written there.
        AppEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
        new File(AppConstants.ADS_DIR).mkdirs();
        server = new MockWebServer();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** Stores an ad as a fetch does, and waits for its image. */
    private void storeAd(String page) throws Exception {
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[]{1, 2, 3})));
        String imageUrl = server.url("/spring.png").toString();
        // Times are in seconds: the ad runs from a minute ago to an hour ahead, so it is live now.
        long now = System.currentTimeMillis() / 1000;
        ((SplashImpl) SplashManager.getInstance().getSplashAd()).setSplashMeta(
                new SplashMeta("spring", imageUrl, 3, now - 60, now + 3600, page, SplashConstants.PLAY_TYPE_WEB, 3));
        // The image file is named by its URL's hash code. The loop polls at most 50 times at 100
        // ms, about five seconds, and falls through silently if the file never comes.
        File image = new File(AppConstants.ADS_DIR + File.separator + imageUrl.hashCode());
        for (int i = 0; i < 50 && !image.exists(); i++) {
            Thread.sleep(100);
        }
    }

    @Test
    public void theAdIsShownAndATapOpensItsPage() throws Exception {
        grantPermissions();
        storeAd("https://h5.app.example/spring");
        assertTrue(SplashManager.getInstance().hasSplashAds());

        // setup() takes the activity through create, start and resume, so isFinishing tells
        // whether it chose to show the ad.
        SplashAdActivity activity = Robolectric.buildActivity(SplashAdActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        // one show is counted; the next may come ten minutes later
        assertFalse(SplashManager.getInstance().hasSplashAds());

        activity.findViewById(R.id.splash).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebJSActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://h5.app.example/spring", page.getStringExtra("web_js_activity_arg_page_url"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutPermissionsOrRightAfterAShowNoAdIsShown() throws Exception {
        storeAd(null);
        assertFalse(SplashGuard.getInstance().canShowSplash());
        // No permission is granted yet, so even with a live ad the activity finishes at once.
        assertTrue(Robolectric.buildActivity(SplashAdActivity.class).setup().get().isFinishing());

        grantPermissions();
        SplashGuard guard = SplashGuard.getInstance();
        assertTrue(guard.canShowSplash());
        // the app went to the background: thirty seconds pass before the next ad
        guard.markShown();
        assertFalse(guard.canShowSplash());
        // Clearing the show mark alone lets an ad through again, while a single pending id is
        // enough to block it.
        guard.resetShown();
        guard.addPendingId(1);
        assertFalse(guard.canShowSplash());
        guard.removePendingId(1);
        assertTrue(guard.canShowSplash());
    }
}
