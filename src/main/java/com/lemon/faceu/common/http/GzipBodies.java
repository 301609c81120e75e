package com.lemon.faceu.common.http;

import java.io.IOException;

import k.ad;

import okio.Buffer;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

public class GzipBodies {
    private static final String TAG = "z";

    public static ad gzipBody(final ad body) {
        return new ad() {
            @Override
            public k.x ama() {
                return body.ama();
            }

            @Override
            public void a(BufferedSink bufferedSink) throws IOException {
                // Closing the gzip sink writes the gzip trailer. Without it the body would be
                // truncated.
                BufferedSink gzipSink = Okio.buffer(new GzipSink(bufferedSink));
                body.a(gzipSink);
                gzipSink.close();
            }

            // The compressed length is not known in advance.
            @Override
            public long amb() {
                return -1;
            }
        };
    }

    /**
     * Compresses the whole body into memory once, so the exact compressed length is known up
     * front.
     */
    public static ad bufferedGzipBody(final ad body) throws IOException {
        final ad gzipBody = gzipBody(body);
        final Buffer sink = new Buffer();
        gzipBody.a(sink);
        return new ad() {
            @Override
            public k.x ama() {
                return gzipBody.ama();
            }

            @Override
            public long amb() {
                return sink.size();
            }

            @Override
            public void a(BufferedSink bufferedSink) throws IOException {
                // snapshot copies without consuming the buffer, so the body can be written more
                // than once.
                bufferedSink.write(sink.snapshot());
            }
        };
    }
}
