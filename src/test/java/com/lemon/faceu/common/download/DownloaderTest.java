/*
 * Tests of the download path. The shared HttpClientHolder downloader is tested writing to a file
 * and into a DiskCache, SimpleDownloader is tested on an error response, and DiskCache is tested
 * on commit and eviction. Every test starts a MockWebServer and resets the holder's static
 * instance so the downloader is created anew. Results come through a Recorder whose latch lets the
 * test thread wait for the download thread's first success or failure call.
 */
package com.lemon.faceu.common.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.draletro.beauty.AppTestRunner;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.http.HttpClientHolder;
import com.lemon.faceu.common.storage.DiskCache;
import com.lemon.faceu.common.storage.PathManager;
import com.lemon.faceu.common.util.FileUtils;
import com.lemon.faceu.sdk.cache.FileCache;

import java.io.File;
import java.lang.reflect.Field;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class DownloaderTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        AppEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
        // the one downloader's handler thread ends with the test that made it: a fresh one
        Field holder = HttpClientHolder.class.getDeclaredField("instance");
        holder.setAccessible(true);
        holder.set(null, null);
        server = new MockWebServer();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Records what a download reports. */
    static class Recorder implements DetailedDownloadCallback {
        /**
         * The count is 1, so the first onSuccess or onFailed releases await. The WithInfo variants
         * store the response code first and then delegate.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Progress fractions in the order they are reported. The last one is expected to be about
         * 1.
         */
        final List<Float> progress = new ArrayList<>();
        /**
         * These fields are written on the downloader's thread and read by the test thread after
         * await.
         */
        volatile String path;
        volatile int code;
        volatile boolean failed;

        @Override
        public void onSuccess(String url, String path) {
            this.path = path;
            done.countDown();
        }

        @Override
        public void onFailed(String url) {
            failed = true;
            done.countDown();
        }

        @Override
        public void onProgress(float progress) {
            this.progress.add(progress);
        }

        @Override
        public void onSuccessWithInfo(String url, String path, int responseCode, Map<String, String> info) {
            // The code is set before onSuccess counts the latch down, so a test that has awaited
            // sees it.
            code = responseCode;
            onSuccess(url, path);
        }

        @Override
        public void onFailedWithInfo(String url, int responseCode, Map<String, String> info) {
            code = responseCode;
            onFailed(url);
        }

        /**
         * Waits up to 10 seconds and fails with "no result" if neither callback came.
         */
        Recorder await() throws InterruptedException {
            assertTrue("no result", done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }

    /**
     * Fills the array with the low byte of each index. Index 255 gives (byte) -1 and index 256
     * wraps back to 0, so content that is shifted or cut off shows up when arrays are compared.
     */
    private static byte[] body(int size) {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) i;
        }
        return bytes;
    }

    @Test
    public void aFileIsDownloadedWithProgressThroughTheSharedDownloader() throws Exception {
        // 64 * 1024 is 65536 bytes, enough for more than one progress report to be possible.
        byte[] bytes = body(64 * 1024);
        server.enqueue(new MockResponse().setBody(new Buffer().write(bytes)));
        // The test never creates the audio folder, so the download itself must produce the parent
        // directory.
        String target = new File(temp.getRoot(), "audio/song.mp3").getAbsolutePath();

        Recorder recorder = new Recorder();
        HttpClientHolder.getInstance().download(server.url("/music/song.mp3").toString(), target, recorder);

        recorder.await();
        assertEquals(target, recorder.path);
        assertEquals(200, recorder.code);
        assertArrayEquals(bytes, FileUtils.readBytes(target));
        assertFalse(recorder.progress.isEmpty());
        // The final progress must be within 0.01 of 1.
        assertEquals(1f, recorder.progress.get(recorder.progress.size() - 1), 0.01f);
    }

    @Test
    public void aDownloadIntoACacheIsStoredUnderTheUrlsCacheKey() throws Exception {
        server.enqueue(new MockResponse().setBody("zip"));
        FileCache cache = new DiskCache(temp.newFolder("cache").getAbsolutePath(), 1024, PathManager.CACHE_VERSION);
        String url = server.url("/lens/10026.zip").toString();

        Recorder recorder = new Recorder();
        // When the target is a cache, the reported path is the URL's cache key, not a file path.
        HttpClientHolder.getInstance().download(url, 60000, cache, recorder);

        recorder.await();
        assertEquals(FileUtils.toCacheKey(url), recorder.path);
        InputStream in = PathManager.openStream(cache, FileUtils.toCacheKey(url), null);
        assertEquals("zip", new Buffer().readFrom(in).readUtf8());
        in.close();
    }

    @Test
    public void anErrorResponseFailsWithItsCodeAndLeavesNoFile() throws Exception {
        // A 404 must reach onFailedWithInfo with its code.
        server.enqueue(new MockResponse().setResponseCode(404));
        File target = new File(temp.getRoot(), "missing.mp3");

        Recorder recorder = new Recorder();
        new SimpleDownloader().downloadToFile(server.url("/missing.mp3").toString(), target.getPath(), recorder);

        assertTrue(recorder.await().failed);
        assertEquals(404, recorder.code);
        // A failed download leaves no file at the target path.
        assertFalse(target.exists());
    }

    @Test
    public void aCacheEntryIsReadableOnlyOnceCommittedAndTheOldestGoBeyondTheLimit() throws Exception {
        // The cache allows 10 bytes in all. Entry "a" takes 6 of them.
        FileCache cache = new DiskCache(temp.getRoot().getAbsolutePath(), 10, 1);
        assertTrue(PathManager.copyToCache(new Buffer().writeUtf8("123456").inputStream(), cache, "a", true));
        // Dates "a" back 10 seconds so that it is the oldest entry when eviction picks.
        new File(temp.getRoot(), "a").setLastModified(System.currentTimeMillis() - 10000);

        java.io.OutputStream pending = cache.getOutputStream("b");
        pending.write(body(6));
        // Bytes written but not yet committed cannot be read: the entry is absent until
        // completeOutput with true.
        assertNull(cache.getInputStream("b", null));
        cache.completeOutput(pending, true);

        assertTrue(PathManager.contains(cache, "b"));
        // Committing "b" brings the total to 6 + 6 = 12 bytes, over the limit of 10, so the older
        // "a" is evicted.
        assertFalse("the older entry is evicted past 10 bytes", PathManager.contains(cache, "a"));
    }
}
