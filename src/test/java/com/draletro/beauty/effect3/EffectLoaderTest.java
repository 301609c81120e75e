package com.draletro.beauty.effect3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lemon.faceu.common.config.AppConstants;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.storage.EffectStorage;

import java.io.ByteArrayOutputStream;
import java.io.File;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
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
    public void startFetchesThePackageAndDownloadsItsEffects() throws Exception {
        final String prefix = server.url("/lens/").toString();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    if (request.getPath().startsWith("/lens/")) {
                        String id = request.getPath().substring(6, 11);
                        return new MockResponse().setBody(new Buffer().write(zip(id + "/params.txt")));
                    }
                    return new MockResponse().setBody("{\"ret\":0,\"data\":{\"url_prefix\":\"" + prefix + "\","
                            + "\"groups\":[{\"key_id\":1,\"name\":\"filter\",\"default_id\":60006,\"items\":["
                            + "{\"id\":60006,\"type\":4,\"version\":1,\"zip\":\"60006.zip\"},"
                            + "{\"id\":60007,\"type\":4,\"version\":1,\"zip\":\"60007.zip\"}]}]}}");
                } catch (Exception e) {
                    return new MockResponse().setResponseCode(500);
                }
            }
        });
        EffectLoader effectLoader = new EffectLoader();
        effectLoader.loader.url = server.url("/api/v1/beautyfilter").toString();

        effectLoader.start();

        EffectStorage storage = AppEnvironment.getInstance().getEffectStorage();
        for (int i = 0; i < 100 && !(done(storage, 60006) && done(storage, 60007)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(AppConstants.EFFECT_DIR + "/60006_1", storage.getEffectItem(60006).getFilePath());
        assertEquals(3, storage.getEffectItem(60007).getStatus());
        assertEquals(3, server.getRequestCount());
    }

    private static boolean done(EffectStorage storage, int id) {
        return storage.queryById(id) != null && storage.queryById(id).getDownloadStatus() == 3;
    }
}
