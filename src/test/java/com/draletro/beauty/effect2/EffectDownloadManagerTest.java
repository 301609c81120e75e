/*
 * Runs EffectDownloadManager against a local MockWebServer that stands in for the effect file
 * host. Each test stores EffectData rows first, then starts one manager over their ids and waits
 * for onAllFinished. The asserts read the stored status codes, the unpacked folder and the request
 * paths. The cases are a good download, a 404, a zip with no effect folder, an effect already
 * marked done and an effect with no zip name.
 */
package com.draletro.beauty.effect2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draletro.beauty.AppTestRunner;
import com.lemon.faceu.common.config.AppConstants;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.effect.EffectItem;
import com.lemon.faceu.common.storage.EffectData;
import com.lemon.faceu.common.storage.EffectEventBus;
import com.lemon.faceu.common.storage.EffectStorage;
import com.lemon.faceu.common.storage.PathManager;
import com.lemon.faceu.common.util.FileUtils;
import com.lemon.faceu.plugin.camera.decorate.EffectProtocol;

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
public class EffectDownloadManagerTest {

    /**
     * A fresh server for each test, shut down in tearDown, so queued responses never leak into
     * another test.
     */
    private MockWebServer server;
    /**
     * Reads back the rows that the manager updates. It is the same EffectStorage the manager uses
     * through AppEnvironment.
     */
    private EffectStorage storage;

    @Before
    public void setUp() throws Exception {
        AppEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
        storage = AppEnvironment.getInstance().getEffectStorage();
        // The app makes the effect folder as it starts (InitializeService).
        new File(AppConstants.EFFECT_DIR).mkdirs();
        server = new MockWebServer();
        // The server has to be started before server.url() is called in downloadAll, because the
        // URL carries the port it was given.
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Builds an in-memory zip in which each entry holds the text "content of " plus its own name.
     * For example, "70001/params.txt" holds "content of 70001/params.txt", which lets a test check
     * unpacked bytes against the entry name.
     */
    private static byte[] zip(String... entries) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(bytes);
        for (String entry : entries) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(("content of " + entry).getBytes("UTF-8"));
            out.closeEntry();
        }
        out.close();
        return bytes.toByteArray();
    }

    /** Stores the effects as waiting and downloads them all through the manager. */
    private void downloadAll(EffectData... effects) throws Exception {
        EffectProtocol.EffectInfo[] infos = new EffectProtocol.EffectInfo[effects.length];
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < effects.length; i++) {
            // Each row is written before the manager starts, because the manager is only handed
            // ids and infos and the stored row gives the zip name and status.
            storage.update(effects[i]);
            infos[i] = new EffectProtocol.EffectInfo();
            infos[i].id = effects[i].getId();
            ids.add(effects[i].getId());
        }
        final CountDownLatch finished = new CountDownLatch(1);
        // The base URL ends with /lens/, and each request path is that prefix plus the effect's
        // zip name. The 0 is passed through as it is.
        new EffectDownloadManager(infos, server.url("/lens/").toString(), ids, 0,
                new EffectDownloadManager.Callback() {
                    @Override
                    public void onAllFinished() {
                        finished.countDown();
                    }
                }).start();
        // Fails the test if onAllFinished is not called within 10 seconds, instead of hanging
        // forever.
        assertTrue("queue did not finish", finished.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void waitingEffectIsDownloadedUnpackedAndMarkedDone() throws Exception {
        // The zip holds its files under a folder named after the effect id, which is the layout
        // the manager unpacks.
        server.enqueue(new MockResponse().setBody(new Buffer().write(zip("70001/params.txt", "70001/mask.png"))));
        final List<Long> heard = new ArrayList<>();
        EffectEventBus.EffectChangeListener panel = new EffectEventBus.EffectChangeListener() {
            @Override
            public void onEffectChanged(int type, long effectId, long flags) {
                // Only events whose flags include the status bit are recorded, since other updates
                // to the same row would prove nothing here.
                if ((flags & EffectStorage.FLAG_STATUS) != 0) {
                    // The list is guarded because the callback may run on a thread other than the
                    // test's.
                    synchronized (heard) {
                        heard.add(effectId);
                    }
                }
            }
        };
        AppEnvironment.getInstance().getEffectDataStorage().addListener(EffectStorage.EVENT_UPDATE, panel);

        // Id 70001 with version 2 (the third argument) is unpacked into the folder 70001_2 checked
        // below, so the folder name is the id, an underscore and the version.
        downloadAll(new EffectData(70001, 5, 2, "70001.zip"));

        assertEquals("/lens/70001.zip", server.takeRequest().getPath());
        EffectItem item = storage.getEffectItem(70001);
        // Status 3 is the value this suite reads as downloaded and unpacked, and it is the same
        // code checked through getDownloadStatus in the other tests.
        assertEquals(3, item.getStatus());
        String folder = AppConstants.EFFECT_DIR + "/70001_2";
        assertEquals(folder, item.getFilePath());
        assertEquals("content of 70001/params.txt",
                new String(FileUtils.readBytes(folder + "/params.txt"), "UTF-8"));
        // After unpacking, the downloaded zip must be gone from the default cache under the key
        // built from its full URL.
        assertFalse("zip kept in cache", PathManager.contains(PathManager.getDefaultCache(),
                FileUtils.toCacheKey(server.url("/lens/70001.zip").toString())));
        synchronized (heard) {
            assertTrue(heard.contains(70001L));
        }
        // The listener is removed so it cannot record events in later tests that share the
        // storage.
        AppEnvironment.getInstance().getEffectDataStorage().removeListener(EffectStorage.EVENT_UPDATE, panel);
    }

    @Test
    public void failedDownloadOrPackageWithoutFolderIsMarkedFailedAndQueueGoesOn() throws Exception {
        // MockWebServer hands out queued responses in the order requests arrive. The 404 therefore
        // goes to 70002, which is queued first, and the zip goes to 70003.
        server.enqueue(new MockResponse().setResponseCode(404));
        // This zip has params.txt at its root and no "70003/" folder, which is the
        // package-without-folder case.
        server.enqueue(new MockResponse().setBody(new Buffer().write(zip("params.txt"))));

        // Both effects are expected to end with status 2, and the second one is still tried after
        // the first fails, so a failure does not stop the queue.
        downloadAll(new EffectData(70002, 5, 1, "70002.zip"), new EffectData(70003, 5, 1, "70003.zip"));

        assertEquals(2, storage.queryById(70002).getDownloadStatus());
        assertEquals(2, storage.queryById(70003).getDownloadStatus());
        // A package that fails leaves no 70003_1 folder behind.
        assertFalse(new File(AppConstants.EFFECT_DIR + "/70003_1").exists());
    }

    @Test
    public void doneEffectIsNotFetchedAgainAndEffectWithoutZipIsMarkedDone() throws Exception {
        EffectData done = new EffectData(70004, 5, 1, "70004.zip");
        // Marked done before it is stored, so the manager must skip it without making a request.
        done.setDownloadStatus(3);

        // An effect with an empty zip name is marked done with no download, so the server must see
        // no request at all.
        downloadAll(done, new EffectData(70005, 12, 1, ""));

        assertEquals(0, server.getRequestCount());
        assertEquals(3, storage.queryById(70004).getDownloadStatus());
        assertEquals(3, storage.queryById(70005).getDownloadStatus());
    }
}
