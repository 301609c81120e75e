/*
 * Checks that EffectDownloader2 fetches a built-in filter zip from the URL prefix set in
 * StickerConfig, unpacks it and reports the item as ready through its callback. It then shows that
 * a second download of the same item is answered from the unpacked folder without another request.
 * The prefix points at a local MockWebServer that has exactly one response queued.
 */
package com.draletro.beauty.effect2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draletro.beauty.AppTestRunner;
import com.draletro.beauty.effect3.StickerConfig;
import com.lemon.faceu.common.config.AppConstants;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.effect.EffectItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class EffectDownloader2Test {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        AppEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
        // The app makes the effect folder as it starts (InitializeService).
        new File(AppConstants.EFFECT_DIR).mkdirs();
        server = new MockWebServer();
        server.start();
        // Points every download at the mock server, so "/lens/" plus the zip name becomes the
        // request path.
        StickerConfig.setUrlPrefix(server.url("/lens/").toString());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Builds an item the way the test treats a built-in filter: version -1 and type 3.
     */
    private static EffectItem builtIn(long id, String zip) {
        EffectItem item = new EffectItem();
        item.setEffectId(id);
        item.setZipName(zip);
        item.setVersion(-1);
        item.setType(3);
        return item;
    }

    /**
     * Runs one download and returns a two-element list: the item handed back, then the success
     * flag. The latch makes the call wait up to 10 seconds for the callback.
     */
    private static List<Object> download(EffectItem item) throws InterruptedException {
        final List<Object> result = new ArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        new EffectDownloader2().download(item, new EffectDownloader2.DownloadCallback() {
            @Override
            public void onDownloadResult(EffectItem item, boolean success) {
                result.add(item);
                result.add(success);
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result;
    }

    @Test
    public void builtInFilterIsFetchedOnceAndHandedBackReadyToApply() throws Exception {
        // A single entry "81001/params.txt" holding one byte. The folder prefix matches the effect
        // id, and the content is never checked.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("81001/params.txt"));
        zip.write(1);
        zip.closeEntry();
        zip.close();
        server.enqueue(new MockResponse().setBody(new Buffer().write(bytes.toByteArray())));

        // The first download must succeed, leave the item with status 3 and put params.txt
        // directly inside the item's file path.
        List<Object> first = download(builtIn(81001, "81001.zip"));
        EffectItem ready = (EffectItem) first.get(0);
        assertEquals(true, first.get(1));
        assertEquals(3, ready.getStatus());
        assertTrue(new File(ready.getFilePath(), "params.txt").exists());
        assertEquals("/lens/81001.zip", server.takeRequest().getPath());

        // A second, separately built item with the same id and zip name gets the same folder back,
        // and the request count stays at 1, so no second fetch happens.
        List<Object> again = download(builtIn(81001, "81001.zip"));
        assertEquals(ready.getFilePath(), ((EffectItem) again.get(0)).getFilePath());
        assertEquals(1, server.getRequestCount());
    }
}
