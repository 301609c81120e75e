/*
 * Checks UploadManager.doUpload against a MockWebServer by pointing the static uploadHost at the
 * server for each test and restoring it afterwards. The upload helper reads the listener's result
 * as soon as doUpload returns, so these tests expect the callback to have fired by then. Outcome
 * records which of its three callbacks fired last, or "none".
 */
package com.lemon.faceu.common.upload.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draletro.beauty.AppTestRunner;
import com.lemon.faceu.common.upload.task.UploadTask;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class UploadManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MockWebServer server;
    /**
     * Saved before the static host is redirected, so tearDown can restore it for later tests.
     */
    private String defaultHost;
    private File file;

    /** Remembers the one outcome of an upload. */
    static class Outcome implements UploadListener {
        String result = "none";

        @Override
        public void onSuccess(String response) {
            result = "success";
        }

        @Override
        public void onTokenExpired(String response) {
            result = "expired";
        }

        @Override
        public void onFailure(String response) {
            result = "failure";
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        defaultHost = UploadManager.uploadHost;
        UploadManager.uploadHost = server.url("/").toString();
        // A three-byte file is enough, because the tests check the multipart fields rather than
        // the file content.
        file = folder.newFile("cover.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
    }

    @After
    public void tearDown() throws Exception {
        UploadManager.uploadHost = defaultHost;
        server.shutdown();
    }

    private String upload(String path, UploadTask task) {
        Outcome outcome = new Outcome();
        UploadManager.getInstance().doUpload(0, path, "p/cover.jpg", "tok", null, outcome, task);
        return outcome.result;
    }

    @Test
    public void theFileGoesUpWithItsKeyAndToken() throws Exception {
        server.enqueue(new MockResponse().setBody("{}"));
        assertEquals("success", upload(file.getPath(), new UploadTask()));

        RecordedRequest request = server.takeRequest();
        String body = request.getBody().readUtf8();
        assertEquals("POST", request.getMethod());
        // The body is multipart form data: the key and the token appear as named fields, and the
        // file part carries the local file name.
        assertTrue(body.contains("name=\"key\"") && body.contains("p/cover.jpg"));
        assertTrue(body.contains("name=\"token\"") && body.contains("tok"));
        assertTrue(body.contains("filename=\"cover.jpg\""));
    }

    @Test
    public void refusedTokenAndServerErrorsAreTold() {
        // A 401 reply must be reported as an expired token and a 500 reply as a plain failure; a
        // null task is accepted.
        server.enqueue(new MockResponse().setResponseCode(401));
        server.enqueue(new MockResponse().setResponseCode(500));
        assertEquals("expired", upload(file.getPath(), null));
        assertEquals("failure", upload(file.getPath(), null));
        // a missing file fails without a request
        assertEquals("failure", upload(new File(folder.getRoot(), "gone.jpg").getPath(), null));
        // The count of two covers only the 401 and 500 calls.
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void aCancelledUploadTellsNothing() {
        UploadTask task = new UploadTask();
        // Cancelling before doUpload means none of the three callbacks may fire, so the result
        // stays "none".
        task.cancel();
        assertEquals("none", upload(file.getPath(), task));
    }
}
