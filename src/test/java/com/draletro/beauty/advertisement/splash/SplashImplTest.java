/*
 * Exercises SplashImpl directly. Storing a SplashMeta starts the image download from a local
 * MockWebServer, and the tests poll for the file before asking whether the ad may show. New
 * instances act as restarts: they read back the stored ad and the day's show count.
 */
package com.draletro.beauty.advertisement.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draletro.beauty.AppTestRunner;
import com.lemon.faceu.common.config.AppConstants;
import com.lemon.faceu.common.core.AppEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(AppTestRunner.class)
public class SplashImplTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        AppEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
        new File(AppConstants.ADS_DIR).mkdirs();
        server = new MockWebServer();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static void waitFor(File file) throws InterruptedException {
        for (int i = 0; i < 50 && !file.exists(); i++) {
            Thread.sleep(100);
        }
    }

    @Test
    public void newAdIsFetchedThenShownUpToItsDailyCount() throws Exception {
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[]{1, 2, 3})));
        String imageUrl = server.url("/bg.png").toString();
        long now = System.currentTimeMillis() / 1000;
        SplashImpl impl = new SplashImpl();

        // Daily count 2: the first show uses one, the restarted instance uses the other, and a
        // third instance finds none left.
        impl.setSplashMeta(new SplashMeta("spring", imageUrl, 2, now - 60, now + 3600, "https://page.example", 1, 3));
        File image = new File(AppConstants.ADS_DIR + File.separator + imageUrl.hashCode());
        waitFor(image);

        assertTrue(impl.hasSplashAds());
        // acquireLocalUrl returns the downloaded file's path and counts the show, which is why
        // hasSplashAds turns false right after.
        assertEquals(image.getPath(), impl.acquireLocalUrl());
        assertEquals(3, impl.getBurnTime());
        // ten minutes must pass between two shows
        assertFalse(impl.hasSplashAds());

        // after a restart the stored ad and today's count come back: one show left, then none
        SplashImpl restarted = new SplashImpl();
        assertTrue(restarted.hasSplashAds());
        restarted.acquireLocalUrl();
        assertFalse(new SplashImpl().hasSplashAds());
        // There is one request in all: the later instances reuse the stored image and fetch
        // nothing again.
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void adOutsideItsWindowIsNotShown() throws Exception {
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[]{1})));
        String imageUrl = server.url("/old.png").toString();
        long now = System.currentTimeMillis() / 1000;
        SplashImpl impl = new SplashImpl();

        // The window closed an hour ago, so the ad is refused even though its image is downloaded.
        impl.setSplashMeta(new SplashMeta("old", imageUrl, 5, now - 7200, now - 3600, null, 0, 3));
        waitFor(new File(AppConstants.ADS_DIR + File.separator + imageUrl.hashCode()));

        assertFalse(impl.hasSplashAds());
        // With the meta cleared there is no ad, so acquireLocalUrl yields null instead of a path.
        impl.setSplashMeta(null);
        assertEquals(null, impl.acquireLocalUrl());
    }
}
