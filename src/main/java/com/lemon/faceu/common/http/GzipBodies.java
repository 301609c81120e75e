/*
 * Wraps an OkHttp request body so that its bytes are gzip-compressed as they are written. gzipBody
 * compresses while streaming and so reports an unknown length, while bufferedGzipBody runs that
 * same wrapper once into memory so the compressed size is known and the bytes can be written
 * again.
 */
package com.lemon.faceu.common.http;

import java.io.IOException;

import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

public class GzipBodies {
    private static final String TAG = "z";

    public static RequestBody gzipBody(final RequestBody body) {
        return new RequestBody() {
            @Override
            public okhttp3.MediaType contentType() {
                return body.contentType();
            }

            @Override
            public void writeTo(BufferedSink bufferedSink) throws IOException {
                BufferedSink gzipSink = Okio.buffer(new GzipSink(bufferedSink));
                body.writeTo(gzipSink);
                // Closing the gzip sink finishes the deflate stream and writes the gzip trailer;
                // without it the compressed output would be incomplete.
                gzipSink.close();
            }

            // The compressed length is not known in advance.
            @Override
            public long contentLength() {
                return -1;
            }
        };
    }

    /**
     * Compresses the whole body up front, so any IOException from the wrapped body is thrown here
     * rather than during sending.
     */
    public static RequestBody bufferedGzipBody(final RequestBody body) throws IOException {
        final RequestBody gzipBody = gzipBody(body);
        final Buffer sink = new Buffer();
        gzipBody.writeTo(sink);
        return new RequestBody() {
            @Override
            public okhttp3.MediaType contentType() {
                return gzipBody.contentType();
            }

            @Override
            public long contentLength() {
                return sink.size();
            }

            @Override
            public void writeTo(BufferedSink bufferedSink) throws IOException {
                // snapshot copies the buffered bytes without consuming them, so writeTo can run
                // more than once and send the same compressed data each time.
                bufferedSink.write(sink.snapshot());
            }
        };
    }
}
