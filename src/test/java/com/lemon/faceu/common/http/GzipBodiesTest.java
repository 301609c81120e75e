package com.lemon.faceu.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draletro.beauty.AppTestRunner;

import java.io.ByteArrayInputStream;
import java.util.zip.GZIPInputStream;

import k.ac;
import k.ad;
import k.ae;
import k.z;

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
            String json = "{\"uid\":\"42\",\"lan\":\"en\",\"text\":\"" + new String(new char[2000]).replace('\0', 'a') + "\"}";
            z client = new z.a_2().a(new LoggingInterceptor()).bJU();
            ad body = GzipBodies.gzipBody(ad.a(HttpConstants.JSON_MEDIA_TYPE, json));
            ae response = client.d(new ac.a_2().xr(server.url("/secure").toString())
                    .cs("Content-Encoding", "gzip").e(body).bKi()).bHZ();
            assertTrue(response.isSuccessful());
            response.close();

            RecordedRequest recorded = server.takeRequest();
            assertEquals(json, gunzip(recorded.getBody()));
            assertTrue(recorded.getBodySize() < json.length());
            assertEquals(2, ShadowLog.getLogsForTag("LoggingInterceptor").size());
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void bufferedGzipBodyKnowsItsLengthAndCanBeWrittenTwice() throws Exception {
        ad body = GzipBodies.bufferedGzipBody(ad.a(HttpConstants.JSON_MEDIA_TYPE, "{\"a\":1}"));
        Buffer first = new Buffer();
        Buffer second = new Buffer();
        body.a(first);
        body.a(second);
        assertEquals(body.amb(), first.size());
        assertEquals("{\"a\":1}", gunzip(second));
    }
}
