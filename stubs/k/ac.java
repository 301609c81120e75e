// Stand-in for OkHttp 3's Request under the obfuscated name the app calls; hands on to
// okhttp3.Request. bHm = url.
package k;

import okhttp3.Request;

public final class ac {
    final Request request;

    ac(Request request) {
        this.request = request;
    }

    public v bHm() {
        return new v(request.url());
    }

    // Stand-in for Request.Builder; hands on to okhttp3.Request.Builder.
    // xr = url, cs = header, e = post, bKi = build.
    public static final class a_2 {
        private final Request.Builder builder = new Request.Builder();

        public a_2 xr(String url) {
            builder.url(url);
            return this;
        }

        public a_2 cs(String name, String value) {
            builder.header(name, value);
            return this;
        }

        public a_2 e(ad body) {
            builder.post(body);
            return this;
        }

        public ac bKi() {
            return new ac(builder.build());
        }
    }
}
