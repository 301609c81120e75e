/*
 * Drives the whole effect start against one MockWebServer whose dispatcher serves both the package
 * request and every zip. EffectLoader.start fetches the package and queues its effects. Once
 * effect 81001 appears in storage, FilterPresenter.setup asks for the effects the panel needs. The
 * test then polls until all seven ids are stored with status 3. It checks that each zip was
 * fetched exactly once, even though the start and the panel both asked, and that the presenter
 * reports the package's groups and defaults.
 */
package com.draletro.beauty.effect3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.draletro.beauty.AppTestRunner;
import com.draletro.beauty.basic.filter.FilterPresenter;
import com.lemon.faceu.common.config.AppConstants;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.effect.EffectItem;
import com.lemon.faceu.common.storage.EffectStorage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class EffectLoaderTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        AppEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
        // The app makes the effect folder as it starts (InitializeService).
        new File(AppConstants.EFFECT_DIR).mkdirs();
        server = new MockWebServer();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Builds a one-entry zip holding a single byte, and the entry name sets the folder it unpacks
     * into.
     */
    private static byte[] zip(String entry) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(bytes);
        out.putNextEntry(new ZipEntry(entry));
        out.write(1);
        out.closeEntry();
        out.close();
        return bytes.toByteArray();
    }

    @Test
    public void startAndFilterPanelAskTogetherAndEachZipIsFetchedOnce() throws Exception {
        // The package hands this prefix back as its url_prefix, so the zip requests return to the
        // same server.
        final String prefix = server.url("/lens/").toString();
        final List<String> zips = Collections.synchronizedList(new ArrayList<String>());
        // A dispatcher is used instead of a queue because requests arrive from several threads in
        // no fixed order, and each one is answered by its path.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    String path = request.getPath();
                    if (path.startsWith("/lens/")) {
                        zips.add(path);
                        // The entry's folder is cut from the path: for "/lens/81001.zip",
                        // substring(6, length - 4) gives "81001", so the entry is
                        // "81001/params.txt". Each zip is also logged so duplicates can be
                        // counted.
                        return new MockResponse().setBody(new Buffer().write(zip(path.substring(6, path.length() - 4) + "/params.txt")));
                    }
                    // Any path outside /lens/ gets the package. It has three groups (key 1 filter,
                    // key 3 beauty, key 10 style), each with a default id among its items, and
                    // every item is version 1.
                    return new MockResponse().setBody("{\"ret\":0,\"data\":{\"url_prefix\":\"" + prefix + "\",\"groups\":["
                            + "{\"key_id\":1,\"name\":\"filter\",\"default_id\":81001,\"items\":["
                            + "{\"id\":81001,\"type\":3,\"version\":1,\"zip\":\"81001.zip\"},"
                            + "{\"id\":81002,\"type\":3,\"version\":1,\"zip\":\"81002.zip\"}]},"
                            + "{\"key_id\":3,\"name\":\"beauty\",\"default_id\":3001,\"items\":["
                            + "{\"id\":3001,\"type\":4,\"version\":1,\"zip\":\"3001.zip\"}]},"
                            + "{\"key_id\":10,\"name\":\"style\",\"default_id\":5000001,\"items\":["
                            + "{\"id\":5000001,\"type\":15,\"version\":1,\"zip\":\"5000001.zip\"}]}]}}");
                } catch (Exception e) {
                    // A zip that cannot be built turns into a 500 instead of an exception on the
                    // server thread.
                    return new MockResponse().setResponseCode(500);
                }
            }
        });
        // The static singleton is cleared so getInstance below makes a fresh presenter that does
        // not depend on an earlier test.
        Field presenter = FilterPresenter.class.getDeclaredField("instance");
        presenter.setAccessible(true);
        presenter.set(null, null);
        EffectLoader effectLoader = new EffectLoader();
        effectLoader.loader.url = server.url("/api/v1/beautyfilter").toString();

        // the app's start fetches the package and queues its effects; the camera page's panel
        // then sets up from the package kept and asks for the ones it shows and needs
        effectLoader.start();
        EffectStorage storage = AppEnvironment.getInstance().getEffectStorage();
        // Waits up to about 2 seconds (100 × 20 ms), running the main looper each time so posted
        // work runs, until the start has stored 81001.
        for (int i = 0; i < 100 && storage.queryById(81001) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        FilterPresenter.getInstance().setup(RuntimeEnvironment.getApplication(), true);

        // Four of these ids come from the package. The other three are not in it, so they come
        // from the panel's own requests.
        int[] ids = {81001, 81002, 3001, 5000001, 10026, 60006, 5002974};
        // Polls for up to about 10 seconds (200 × 50 ms) until every id is stored with status 3.
        for (int i = 0; i < 200 && !allDone(storage, ids); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        for (int id : ids) {
            EffectItem item = storage.getEffectItem(id);
            assertEquals(id + " status", 3, item.getStatus());
            assertTrue(new File(item.getFilePath(), "params.txt").exists());
        }
        // Version 1 from the package gives the folder 81001_1.
        assertEquals(AppConstants.EFFECT_DIR + "/81001_1", storage.getEffectItem(81001).getFilePath());
        // Seven ids and seven zip requests: any zip fetched twice would make this larger. The
        // message prints the logged paths if it fails.
        assertEquals(zips.toString(), 7, zips.size());
        assertEquals(Arrays.asList(81001L, 81002L), FilterPresenter.getInstance().getGroupsByIds(new long[]{1L})[0].getItems());
        HashMap<Long, Long> chosen = FilterPresenter.getInstance().getSelectedFiltersByIds(new long[]{1L, 3L, 10L});
        // The chosen effect per group equals each group's default_id from the package, because
        // nothing else was selected.
        assertEquals(Arrays.asList(81001L, 3001L, 5000001L), Arrays.asList(chosen.get(1L), chosen.get(3L), chosen.get(10L)));
    }

    /**
     * An id counts as done only if a row exists and its download status is 3, and a missing row
     * returns false before its status is read.
     */
    private static boolean allDone(EffectStorage storage, int... ids) {
        for (int id : ids) {
            if (storage.queryById(id) == null || storage.queryById(id).getDownloadStatus() != 3) {
                return false;
            }
        }
        return true;
    }
}
