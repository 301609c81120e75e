/*
 * Checks the "uploadLog" bridge task of WebJSActivity: it should post the app log to the upload
 * host with the key and token the page supplies, and then clear its queued scene. setUp points the
 * static UploadManager.uploadHost at a local MockWebServer and writes a small app.log into
 * LOG_DIR. tearDown puts the host back, because the field is static and other tests would
 * otherwise send their uploads to a server that has been shut down.
 */
package com.draletro.beauty.webjs;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.draletro.beauty.AppTestRunner;
import com.lemon.faceu.common.config.AppConstants;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.storage.SceneStorage;
import com.lemon.faceu.common.upload.core.UploadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class FeedBackUploadLogTest {

    private MockWebServer server;
    private String defaultHost;

    @Before
    public void setUp() throws Exception {
        AppEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
        System.setProperty("msgpack.dynamic-codegen.enabled", "false");
        server = new MockWebServer();
        server.start();
        // The original host is kept so that tearDown can restore it.
        defaultHost = UploadManager.uploadHost;
        UploadManager.uploadHost = server.url("/").toString();
        File logDir = new File(AppConstants.LOG_DIR);
        logDir.mkdirs();
        // Leaves a non-empty log file in the log directory for the task to upload.
        try (FileOutputStream out = new FileOutputStream(new File(logDir, "app.log"))) {
            out.write("camera opened".getBytes("UTF-8"));
        }
    }

    @After
    public void tearDown() throws Exception {
        UploadManager.uploadHost = defaultHost;
        server.shutdown();
    }

    @Test
    public void theFeedbackPageSendsTheLogsUnderItsKey() throws Exception {
        // Exactly one response is queued, which covers the single upload request this test
        // expects.
        server.enqueue(new MockResponse().setBody("{}"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebJSActivity.class);
        intent.putExtra("web_js_activity_arg_page_url", "https://h5.app.example/feedback");
        WebJSActivity activity = Robolectric.buildActivity(WebJSActivity.class, intent).setup().get();

        // The page's JSON supplies the file key and the token. The asserts below expect both
        // values in the request body, together with the part file name upload_log.zip.
        activity.runTask("uploadLog", "{\"logfile_key\":\"log/u1.zip\",\"qiniu_token\":\"tk\"}", "cb1");

        // Waits up to 10 seconds for the request. If none arrives, takeRequest returns null and
        // the next line fails.
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        String body = request.getBody().readUtf8();
        assertTrue(body.contains("log/u1.zip"));
        assertTrue(body.contains("tk"));
        assertTrue(body.contains("filename=\"upload_log.zip\""));
        // the queued request is dropped once the logs are up
        SceneStorage storage = AppEnvironment.getInstance().getAccount().getSceneStorage();
        // Scene removal happens after the upload has finished, so this polls for type-1 scene ids
        // to disappear: at most 50 checks 100 ms apart, about 5 seconds.
        for (int i = 0; i < 50 && !storage.getSceneIdsByType(1).isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertTrue(storage.getSceneIdsByType(1).isEmpty());
    }
}
