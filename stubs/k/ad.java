// Stand-in for OkHttp 3's RequestBody under the obfuscated name the app calls and extends; it is
// an okhttp3.RequestBody. ama = contentType, amb = contentLength, a(BufferedSink) = writeTo,
// static a(x, String) = create.
package k;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

public abstract class ad extends RequestBody {

    public static ad a(final x contentType, String content) {
        final RequestBody body = RequestBody.create(contentType == null ? null : contentType.mediaType, content);
        return new ad() {
            @Override
            public x ama() {
                return contentType;
            }

            @Override
            public long amb() throws IOException {
                return body.contentLength();
            }

            @Override
            public void a(BufferedSink sink) throws IOException {
                body.writeTo(sink);
            }
        };
    }

    public abstract x ama();

    public long amb() throws IOException {
        return -1;
    }

    public abstract void a(BufferedSink sink) throws IOException;

    @Override
    public final MediaType contentType() {
        x type = ama();
        return type == null ? null : type.mediaType;
    }

    @Override
    public final long contentLength() throws IOException {
        return amb();
    }

    @Override
    public final void writeTo(BufferedSink sink) throws IOException {
        a(sink);
    }
}
