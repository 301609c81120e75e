/*
 * Tests StickerLoaderImpl against a MockWebServer that serves the effect package. A successful
 * refresh posts the parsed EffectGroup to the callback, stores the package so a new loader can
 * read it back, and queues new or re-versioned items for download in EffectStorage. A server "ret"
 * other than 0 reports that code through onFailed, and no package is kept.
 */
package com.draletro.beauty.effect3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.draletro.beauty.AppTestRunner;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.effect.EffectGroup;
import com.lemon.faceu.common.effect.EffectInfo;
import com.lemon.faceu.common.storage.EffectData;

import java.util.Arrays;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class StickerLoaderImplTest {

    /**
     * Two groups: filter, with 81001 at version 2, and makeup, whose item carries an escaped JSON
     * string in "extra". The url_prefix is only text and is never requested.
     */
    static final String PACKAGE = "{\"ret\":0,\"data\":{\"url_prefix\":\"http://res.example/lens/\",\"groups\":["
            + "{\"key_id\":1,\"name\":\"filter\",\"default_id\":81001,\"items\":["
            + "{\"id\":81001,\"type\":3,\"version\":2,\"name\":\"natural\",\"display_name\":\"Natural\","
            + "\"icon\":\"81001.png\",\"zip\":\"81001.zip\",\"extra\":\"\"},"
            + "{\"id\":81002,\"type\":3,\"version\":1,\"name\":\"warm\",\"zip\":\"81002.zip\"}]},"
            + "{\"key_id\":2,\"name\":\"makeup\",\"default_id\":0,\"items\":["
            + "{\"id\":20101,\"type\":2,\"version\":1,\"zip\":\"20101.zip\",\"extra\":\"{\\\"detail_type\\\":6}\"}]}]}}";

    private MockWebServer server;
    /**
     * Both fields are volatile because the callback writes them and awaitOutcome reads them from
     * the test thread.
     */
    private volatile EffectGroup loaded;
    private volatile int failure;

    private final StickerLoader.LoadCallback callback = new StickerLoader.LoadCallback() {
        @Override
        public void onLoaded(EffectGroup group) {
            loaded = group;
        }

        @Override
        public void onFailed(int errorCode) {
            failure = errorCode;
        }
    };

    @Before
    public void setUp() throws Exception {
        AppEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
        server = new MockWebServer();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Every call makes a new loader aimed at the mock server with the shared callback. The second
     * call in the first test stands in for a restart.
     */
    private StickerLoaderImpl loader() {
        StickerLoaderImpl loader = new StickerLoaderImpl();
        loader.url = server.url("/api/v1/beautyfilter").toString();
        loader.setLoadCallback(callback);
        return loader;
    }

    /**
     * Waits up to about 5 seconds (100 × 50 ms), running the main looper each time, until the
     * callback reports either outcome.
     */
    private void awaitOutcome() throws InterruptedException {
        for (int i = 0; i < 100 && loaded == null && failure == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void packageIsFetchedKeptAndItsItemsWaitForDownload() throws Exception {
        server.enqueue(new MockResponse().setBody(PACKAGE));
        // 81001 is stored at version 1, so the package's version 2 must update the row and put it
        // back to status 0.
        AppEnvironment.getInstance().getEffectStorage().update(new EffectData(81001, 3, 1, "81001.zip"));

        loader().refresh(false, 300000);
        awaitOutcome();

        // The request body is JSON and must carry both uid and token.
        JSONObject request = new JSONObject(server.takeRequest().getBody().readUtf8());
        assertTrue(request.has("uid") && request.has("token"));
        assertEquals("http://res.example/lens/", loaded.getUrlPrefix());
        EffectInfo filters = loaded.getEffectInfos().get(0);
        assertEquals(81001L, filters.getDefaultFilterId());
        assertEquals(Arrays.asList(81001L, 81002L), filters.getItems());
        // The escaped "extra" string arrives unescaped, as plain JSON text.
        assertEquals("{\"detail_type\":6}", loaded.getEffectInfos().get(1).getItemList().get(0).getExtra());
        // new items and the one whose version changed wait for download under their zip name
        EffectData upgraded = AppEnvironment.getInstance().getEffectStorage().queryById(81001);
        assertEquals(2, upgraded.getVersion());
        assertEquals(0, upgraded.getDownloadStatus());
        // 20101 was not stored before, so it is added with its zip name as the zip URL.
        assertEquals("20101.zip", AppEnvironment.getInstance().getEffectStorage().queryById(20101).getZipUrl());

        // kept across restarts, and not fetched again within the interval
        StickerLoaderImpl restarted = loader();
        assertEquals(2, restarted.getSticker().getEffectInfos().size());
        // The kept package is read without a fetch, and a refresh with the same interval right
        // after the first one makes no request, so the count stays at 1.
        restarted.refresh(false, 300000);
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void refusedFetchReportsTheServersCodeAndKeepsNoPackage() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"ret\":1004,\"errmsg\":\"bad token\"}"));

        StickerLoaderImpl loader = loader();
        loader.refresh(true, 300000);
        awaitOutcome();

        // The "ret" value from the body, 1004, is what onFailed receives.
        assertEquals(1004, failure);
        assertNull(loader.getSticker());
    }
}
