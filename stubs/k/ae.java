// Stand-in for OkHttp 3's Response under the obfuscated name the app calls; wraps
// okhttp3.Response. bkR = code, bKj = body.
package k;

import okhttp3.Response;
import okhttp3.ResponseBody;

public final class ae implements java.io.Closeable {
    final Response response;

    ae(Response response) {
        this.response = response;
    }

    public int bkR() {
        return response.code();
    }

    public boolean isSuccessful() {
        return response.isSuccessful();
    }

    public af bKj() {
        ResponseBody body = response.body();
        return body == null ? null : new af(body);
    }

    public void close() {
        response.close();
    }
}
