// Stand-in for OkHttp 3's ResponseBody, which the app reaches only through k.ae.bKj() and never
// names (k.af is taken from its place after Request, RequestBody, Response = ac, ad, ae); wraps
// okhttp3.ResponseBody. amb = contentLength, bKs = byteStream, bKu = string.
package k;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

public final class af {
    private final ResponseBody body;

    af(ResponseBody body) {
        this.body = body;
    }

    public long amb() {
        return body.contentLength();
    }

    public InputStream bKs() {
        return body.byteStream();
    }

    public String bKu() throws IOException {
        return body.string();
    }
}
