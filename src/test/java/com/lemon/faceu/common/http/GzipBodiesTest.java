/*
 * Checks the gzip request-body wrappers in GzipBodies in two ways. In the first test a streamed
 * body goes through an OkHttp client with a LoggingInterceptor to a MockWebServer. In the second a
 * buffered body is written twice into okio Buffers. The gunzip helper inflates whatever bytes a
 * test captured and decodes them as UTF-8, so each test compares the original JSON text with the
 * bytes that actually went out.
 */
package com.lemon.faceu.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draletro.beauty.AppTestRunner;

import java.io.ByteArrayInputStream;
import java.util.zip.GZIPInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.Okio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

@RunWith(AppTestRunner.class)
public class GzipBodiesTest {

    /**
     * Reads the whole buffer, so the buffer is empty afterwards and cannot be inflated a second
     * time.
     */
    private static String gunzip(Buffer body) throws Exception {
        return Okio.buffer(Okio.source(new GZIPInputStream(new ByteArrayInputStream(body.readByteArray()))))
                .readUtf8();
    }

    @Test
    public void gzippedJsonPostReachesTheServerWhole() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"ret\":0}"));
        server.start();
        try {
            // A zero-filled char array with each NUL replaced gives a run of 2000 'a' characters.
            // This makes the payload compressible enough for the size assertion below to hold; a
            // short body could gzip to more bytes than its plain text.
            String json = "{\"uid\":\"42\",\"lan\":\"en\",\"text\":\"" + new String(new char[2000]).replace('\0', 'a') + "\"}";
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new LoggingInterceptor()).build();
            RequestBody body = GzipBodies.gzipBody(RequestBody.create(HttpConstants.JSON_MEDIA_TYPE, json));
            // Content-Encoding is set by hand on the request, so the server-side check relies on
            // gzipBody producing real gzip bytes.
            Response response = client.newCall(new Request.Builder().url(server.url("/secure").toString())
                    .header("Content-Encoding", "gzip").post(body).build()).execute();
            assertTrue(response.isSuccessful());
            response.close();

            RecordedRequest recorded = server.takeRequest();
            assertEquals(json, gunzip(recorded.getBody()));
            // The JSON is all ASCII, so its char length equals its byte length and the comparison
            // with the recorded body size is fair.
            assertTrue(recorded.getBodySize() < json.length());
            // Exactly two entries must appear under the LoggingInterceptor tag for this single
            // call; Robolectric's ShadowLog collects them.
            assertEquals(2, ShadowLog.getLogsForTag("LoggingInterceptor").size());
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void bufferedGzipBodyKnowsItsLengthAndCanBeWrittenTwice() throws Exception {
        RequestBody body = GzipBodies.bufferedGzipBody(RequestBody.create(HttpConstants.JSON_MEDIA_TYPE, "{\"a\":1}"));
        Buffer first = new Buffer();
        Buffer second = new Buffer();
        body.writeTo(first);
        body.writeTo(second);
        // contentLength must equal the number of bytes one write actually produces, so the length
        // is known before the body is sent.
        assertEquals(body.contentLength(), first.size());
        // The second write must still inflate to the full JSON, so writing once does not use up
        // the body.
        assertEquals("{\"a\":1}", gunzip(second));
    }
}
